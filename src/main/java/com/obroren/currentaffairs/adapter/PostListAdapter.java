/*
 * RecyclerView adapter for article lists with two row kinds: article rows, and shimmer loading
 * rows for null entries. Binding an article fills its title, date and Glide thumbnail, and
 * attaches a click handler that calls openArticle. openArticle increments the read count, tries
 * the interstitial loaded in the constructor, saves the whole list as JSON under current_postlist,
 * and starts DetailActivity. A post whose id equals open_post_id is opened automatically the first
 * time its row binds. Every tenth adapter position gets ad handling.
 */
package com.obroren.currentaffairs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.obroren.currentaffairs.DetailActivity;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private String categoryName;
    private Context mContext;
    /**
     * Null entries are loading placeholders; getItemViewType maps them to the shimmer layout.
     */
    public List<ArticleModel> mPosts;
    InterstitialAd interstitial_ad;
    Gson gson;

    String param;
    /**
     * One-shot auto-open target. onBindViewHolder clears it after use, so rebinding that row does
     * not open the post again.
     */
    public String open_post_id = "";

    public PostListAdapter(Context context, List<ArticleModel> items, String category, String p, String open_post_id) {
        mPosts = items;
        mContext = context;
        categoryName = category;
        param = p;
        this.open_post_id = open_post_id;

        // Loaded once per adapter and reused by every openArticle call.
        this.interstitial_ad = Ads.loadInterstitial(context);
        gson = new Gson();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setmPosts(List<ArticleModel> posts){
        mPosts = posts;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post, viewGroup, false);
            return new PostViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType returns only the two types handled above, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PostViewHolder) {
            final PostViewHolder postViewHolder = (PostViewHolder) holder;
            postViewHolder.mItem = mPosts.get(position);
            postViewHolder.Title.setText(Utils.fromHtml(postViewHolder.mItem.getTitle()));
            postViewHolder.Time.setText(Utils.getFormattedDate(postViewHolder.mItem.getDate(), gson.toJson(postViewHolder.mItem)));

            // Rows are recycled, so the image view is set visible or gone on every bind; otherwise
            // a row without an image would keep the previous thumbnail.
            if (!postViewHolder.mItem.getImageUrl().equals("")) {
                postViewHolder.Image.setVisibility(View.VISIBLE);
                try {
                    // Inserts "i1.wp.com/" before the site host in the URL and appends "?w=300".
                    // The download timeout is 60000 ms, which is 60 s.
                    String img = postViewHolder.mItem.getImageUrl().replace("currentaffairstoday.com","i1.wp.com/currentaffairstoday.com") + "?w=300";
                    Glide.with(mContext).load(img)
                            .timeout(60000)
                            .into(postViewHolder.Image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                postViewHolder.Image.setVisibility(View.GONE);
            }

            // A fresh listener on each bind captures the holder that now shows this row.
            postViewHolder.itemView.setOnClickListener(new clickListener(postViewHolder){
                @Override
                public void onClick(View v) {
                    openArticle(postViewHolder);
                }
            });

            // Id is compared as a string; a match opens DetailActivity straight from binding.
            if(open_post_id.equals(postViewHolder.mItem.getId().toString())){
                openArticle(postViewHolder);
                open_post_id = "";
            }

            // Every tenth item carries an ad slot
            int pos = postViewHolder.getAdapterPosition();
            if(pos%10 == 0){
                if(pos != 0) {
                    Ads.loadBanner(postViewHolder.top_ad_pos);
                }
                // Keeps an ad-bearing holder from being reused for another row.
                holder.setIsRecyclable(false);
            } else {
                // For other rows, ad_pos is emptied only when item_holder has no child with id
                // unav.
                View unAv = postViewHolder.item_holder.findViewById(R.id.unav);

                if (unAv == null) {
                    postViewHolder.ad_pos.removeAllViews();
                }
            }

        }
        else if(holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingVh = (LoadingViewHolder) holder;
            loadingVh.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a loading row; any other entry becomes an article row.
        if (mPosts.get(position) == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public final TextView Title;
        public final TextView Time;
        public final ImageView Image;
        public final LinearLayout ad_pos;
        public final LinearLayout item_holder;
        public final LinearLayout top_ad_pos;
        public ArticleModel mItem;
        public final View mView;

        public PostViewHolder(View view) {
            super(view);
            mView = view;
            Title = mView.findViewById(R.id.tv_title);
            Time = mView.findViewById(R.id.tv_date);
            Image = mView.findViewById(R.id.iv_image);
            ad_pos = mView.findViewById(R.id.ad_pos);
            item_holder = mView.findViewById(R.id.item_holder);
            top_ad_pos = mView.findViewById(R.id.top_ad_pos);
        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public LoadingViewHolder(@NonNull View view) {
            super(view);
            shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Abstract listener that stores the holder it was built with; subclasses supply onClick.
     */
    abstract class clickListener implements View.OnClickListener {
        PostViewHolder postViewHolder;

        clickListener(PostViewHolder holder) {
            postViewHolder = holder;
        }
    }

    /**
     * The position extra is the holder's index in mPosts, the same list stored as JSON under
     * current_postlist, placeholders included.
     */
    private void openArticle(PostViewHolder holder) {
        Utils.incrementReadCount(mContext);
        Ads.tryShowInterstitial(mContext, interstitial_ad);

        Gson gson = new Gson();
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra(DetailActivity.POST_ID, holder.mItem.getId());
        intent.putExtra(DetailActivity.POST_POSITION, holder.getAdapterPosition());
        intent.putExtra(DetailActivity.POST_CATEGORY, categoryName);
        intent.putExtra(DetailActivity.PARAM, param);
        Utils.saveSetting(mContext,"current_postlist", gson.toJson(mPosts));
        mContext.startActivity(intent);
    }
}
