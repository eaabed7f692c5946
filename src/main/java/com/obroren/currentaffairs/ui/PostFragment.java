/*
 * Builds one article page from the arguments that newInstance packs. The title and content go
 * through Utils.fromHtml, the date is shown as given, and the image is loaded with Glide or
 * hidden. The whole post is rebuilt from its Gson JSON in onCreateView, and the bookmark and
 * unbookmark calls act on that object. After each toggle, showBookmark asks Utils.isBookmarked
 * again, so the button label follows the stored state. The share button hands the post_holder
 * layout to Utils.screenShot.
 */
package com.obroren.currentaffairs.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.Utils;
import com.google.gson.Gson;

/**
 * One article page of DetailActivity: title, date, image and content, with its bookmark toggle and
 * share button.
 */
public class PostFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATE = "date";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_POST = "post";
    private ArticleModel post;
    private Button bookmarkButton;

    /**
     * The post is kept as Gson JSON, because a Bundle cannot hold it.
     */
    public static PostFragment newInstance(Integer id, String title, String date, String content, String image, int type, ArticleModel post) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DATE, date);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_IMAGE, image);
        args.putString(ARG_POST, new Gson().toJson(post));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_post, container, false);
        Bundle args = getArguments();
        // fromJson makes a new ArticleModel, so the bookmark calls get a separate object from the
        // one given to newInstance.
        post = new Gson().fromJson(args.getString(ARG_POST), ArticleModel.class);

        ((TextView) root.findViewById(R.id.tv_title)).setText(Utils.fromHtml(args.getString(ARG_TITLE)));
        ((TextView) root.findViewById(R.id.tv_date)).setText(args.getString(ARG_DATE));
        ((TextView) root.findViewById(R.id.tv_content)).setText(Utils.fromHtml(args.getString(ARG_CONTENT)));

        ImageView image = root.findViewById(R.id.iv_image);
        String imageUrl = args.getString(ARG_IMAGE);
        // An empty URL, which ArticleModel returns for a post without an image, removes the image
        // view from the layout instead of loading anything.
        if (imageUrl.equals("")) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(imageUrl).into(image);
        }

        bookmarkButton = root.findViewById(R.id.btn_bookmark);
        showBookmark();
        bookmarkButton.setOnClickListener(v -> {
            // Each tap reads the stored bookmark state again instead of keeping a flag, so the
            // toggle acts on whatever Utils holds at tap time.
            if (Utils.isBookmarked(post, getContext())) {
                Utils.unBookmarkItem(post, getContext());
            } else {
                Utils.bookmarkItem(post, getContext());
            }
            showBookmark();
        });

        LinearLayout postHolder = root.findViewById(R.id.post_holder);
        root.findViewById(R.id.btn_share).setOnClickListener(v -> Utils.screenShot(postHolder, getActivity()));
        return root;
    }

    /**
     * This is called once when the view is built and again after every toggle, so the label never
     * lags behind the stored state.
     */
    private void showBookmark() {
        bookmarkButton.setText(Utils.isBookmarked(post, getContext()) ? R.string.bookmarked : R.string.bookmark);
    }
}
