/*
 * Pager adapter that turns a list of ArticleModel into one PostFragment per page. The list may end
 * with a null placeholder entry. getCount leaves that entry out, and getItem returns null for a
 * null entry. Each fragment gets the post's id, title, formatted date, content, image URL, the
 * style int given to the constructor, and the post itself. Returning POSITION_NONE makes every
 * page rebuild after notifyDataSetChanged.
 */
package com.obroren.currentaffairs.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.ui.PostFragment;
import com.obroren.currentaffairs.util.Utils;
import com.google.gson.Gson;

import java.util.List;

public class PostDetailAdapter extends FragmentStatePagerAdapter {
    public static String TAG = "CurrentAffairsAdapter";
    /**
     * Held by reference; changes the caller makes to this list show up on the next getCount or
     * getItem.
     */
    List<ArticleModel> postList;
    Gson gson;
    /**
     * Layout style passed unchanged to each PostFragment.
     */
    int type;

    public PostDetailAdapter(FragmentManager fm, List<ArticleModel> posts, int style) {
        super(fm);
        this.postList = posts;
        this.type = style;
        this.gson = new Gson();
    }

    @Override
    public int getCount() {
        // Don't count the null placeholder entry as a valid item
        if(this.postList.contains(null)){
            // Subtracts one no matter how many nulls are present. For example, 11 entries
            // including a placeholder give 10 pages.
            return this.postList.size() - 1;
        } else {
            return this.postList.size();
        }
    }

    public ArticleModel getPost(int position){
        return this.postList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The stored title holds HTML, so it is rendered through Utils.fromHtml before it is shown
        // as a tab title.
        return Utils.fromHtml(getPost(position).getTitle());
    }

    @Override
    public Fragment getItem(int position) {
        ArticleModel post = getPost(position);
        if(post != null){
            // Utils.getFormattedDate receives both the raw date and the whole post serialized to
            // JSON with the shared Gson instance.
            return PostFragment.newInstance(post.getId(), post.getTitle(),
                    Utils.getFormattedDate(post.getDate(), gson.toJson(post)),
                    post.getContent(),
                    post.getImageUrl(), this.type, post);
        } else {
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Refresh all fragments when data set changed
        return POSITION_NONE;
    }

}
