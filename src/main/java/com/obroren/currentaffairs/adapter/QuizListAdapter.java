/*
 * Shows quiz categories from a JSONArray as rows titled with each object's HTML "name". Tapping a
 * row calls Utils.toQuiz with the adapter's type and filter, the rewarded ad, and the row's
 * 1-based position. The context is cast to MainActivity on click, so it must be one. setCatList
 * swaps the array without notifying the RecyclerView, so the caller must trigger a refresh.
 */
package com.obroren.currentaffairs.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroren.currentaffairs.MainActivity;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.MyViewHolder> {
    /**
     * Every element must be an object with a "name" string; getItemCount follows its length.
     */
    private JSONArray catList;
    public String type;
    public String filter;
    public Context context;
    /**
     * Passed on unchanged to Utils.toQuiz with each click.
     */
    RewardedAd ra;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView qc_title;

        public MyViewHolder(View view) {
            super(view);
            qc_title = view.findViewById(R.id.qc_title);
        }
    }


    public QuizListAdapter(String type, String filter, JSONArray catList, Context context, RewardedAd ra) {
        this.type = type;
        this.filter = filter;
        this.catList = catList;
        this.context = context;
        this.ra = ra;
    }

    /**
     * Does not call notifyDataSetChanged; rows keep the old data until the caller notifies.
     */
    public void setCatList(JSONArray catList){
        this.catList = catList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quiz_cat_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        JSONObject oj= null;
        // If the element or its "name" is missing, the JSONException is logged and the row keeps
        // any text left from a recycled holder.
        try {
            oj = catList.getJSONObject(position);
            // N is API 24, the first level with the flags overload of Html.fromHtml; older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.qc_title.setText(Html.fromHtml(oj.getString("name"), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)); // for 24 api and more
            } else {
                holder.qc_title.setText(Html.fromHtml(oj.getString("name"))); // or for older api
            }
            oj.getJSONObject("parent").getInt("term_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.qc_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one so the first row passes 1. The cast throws ClassCastException if the
                // adapter was built with a context that is not a MainActivity.
                Utils.toQuiz((MainActivity) context, type, filter, ra,position + 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return catList.length();
    }

    @Override
    public int getItemViewType(int pos){
        // Every row shares one view type, so any holder can be recycled for any row.
        return 1;
    }
}
