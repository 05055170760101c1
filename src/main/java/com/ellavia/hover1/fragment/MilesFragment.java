/*
 * Shows a daily mileage leaderboard in a pull-to-refresh list for the logged-in user. After the
 * view is created, the login flag and user id are read once from the shared preferences; when
 * logged in, a Volley POST to the challenge endpoint is queued and its JSON reply fills mList,
 * which MyAdapter renders row by row. A pull-to-refresh goes through mHandler, which waits two
 * seconds, clears the rows and sends the same request again. mList, the adapter and the login flag
 * are shared by the lifecycle callbacks, the handler and the Volley listeners, all running on the
 * main thread.
 */
package com.ellavia.hover1.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.bean.RankingInfo;
import com.ellavia.hover1.loader.ImageLoader;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.VolleySingleton;
import com.ellavia.hover1.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MilesFragment";
    private View rootView;
    private TextView mUserRankingtv;
    private TextView mUserMilesTv;
    private ImageView mUserRankingIv;

    private ListView mListView;
    private TextView mNoInfo;
    private MyAdapter adapter;
    private List<RankingInfo.RankingBean> mList;
    private TextView mNoLogin;
    private String id;
    private String type;
    /**
     * limit and size go out with every request as the strings "0" and "500"; nothing in this class
     * changes them.
     */
    private int limit = 0;
    private int size = 500;

    private Map<String, String> mapMilesScord;
    private String url;
    private String method;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isLogin;
    private String rankingUser;
    private String picture_path;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Scale factor for every mileage row: the server value is divided by 1000 and multiplied by
     * this, so 2500 becomes 2500 / 1000 * 0.6 = 1.5.
     */
    private double num = 0.6;
    /**
     * Message code for the delayed reload; onRefresh posts it and onDestroy removes any copy still
     * queued.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The spinner is stopped as soon as the new request is queued, not when its
     * reply arrives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    if (isLogin) {
                        // Clearing and notifying first empties the visible rows at once; the reply
                        // to the request below refills mList.
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postDistantRanking();
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;

            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; rootView is kept because initView finds every child through
        // it.
        rootView = inflater.inflate(R.layout.fragment_rinking_miles, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, since initEvent attaches listeners to the swipe layout and list
        // view it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        mUserMilesTv = (TextView) rootView.findViewById(R.id.miles_ranking_value);
        mUserRankingtv = (TextView) rootView.findViewById(R.id.ranking_miles_tv);
        mUserRankingIv = (ImageView) rootView.findViewById(R.id.ranking_miles_iv);
        mListView = (ListView) rootView.findViewById(R.id.ranking_miles_lv);
        mNoInfo = (TextView) rootView.findViewById(R.id.no_data);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        // 设置下拉进度的主题颜色
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

    }

    private void initEvent() {
        // isLogin and id are read from these preferences only here, so a login change is seen only
        // when the view is created again.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        mSwipeLayout.setOnRefreshListener(this);
        // 实现mListView的OnScrollListener监听器
        // 为mListView设置滚动的监听器，重写了两个方法
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滚动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // 滚动时调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 只有列表位于顶部时才允许下拉刷新
                if (firstVisibleItem == 0) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });
        mList = new ArrayList<RankingInfo.RankingBean>();
        // The adapter renders mList directly; it is handed to the ListView only after the first
        // non-empty reply.
        adapter = new MyAdapter(getActivity(), mList);

        // A missing user id falls back to an empty string, which is still sent as the id
        // parameter.
        id = preferences.getString("user_id", "");
        isLogin = preferences.getBoolean("islogin", false);
        if (isLogin) {
            postDistantRanking();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the flag captured in initEvent; when logged out the no-data label is hidden so only
        // the login prompt shows.
        if (isLogin) {
            mNoLogin.setVisibility(View.GONE);
        } else {
            mNoInfo.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
        }
    }

    // ///////////////////////////////// 请求数据，获取服务器里的里程排行数据
    // ////////////////////////////
    private void postDistantRanking() {
        method = "dailyScoreList";
        url = Constants.ABSOLUTE_URL + "app/Model/challenge.php";
        type = "mileage";
        // A new map is built on each call, and getParams returns this field when Volley builds the
        // body, so the request sends the map held at that moment.
        mapMilesScord = new HashMap<String, String>();
        mapMilesScord.put("id", id);
        mapMilesScord.put("type", type);
        mapMilesScord.put("limit", String.valueOf(limit));
        mapMilesScord.put("size", String.valueOf(size));
        mapMilesScord.put("method", method);

        // Volley delivers both listeners on the main thread, so they update views and mList
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(String response) {
                Log.i("methollenges====", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    // Status "0" means success. Any other value shows the server's "error" text as
                    // a toast while the fragment is still added (once detached it has no context).
                    if (obj.getString("status").equals("0")) {
                        JSONArray arry = obj.getJSONArray("userRankingArr");
                        Log.i("jsonArray.length()=", String.valueOf(arry.length()));
                        // An empty array only shows the no-data label; mList keeps what it held,
                        // which after a pull-to-refresh is already empty.
                        if (arry.length() == 0) {
                            mNoInfo.setVisibility(View.VISIBLE);
                        } else {
                            mNoInfo.setVisibility(View.GONE);
                            // 每次应答替换整张表，先后两个应答不会叠成重复的行
                            mList.clear();
                            // Each element must carry all five keys; getString throws
                            // JSONException on a missing one, and the catch below only prints it,
                            // without notifying the adapter.
                            for (int i = 0; i < arry.length(); i++) {
                                JSONObject jo = arry.getJSONObject(i);
                                RankingInfo.RankingBean item = new RankingInfo.RankingBean();
                                item.setUid(jo.getString("uid"));
                                // The day's mileage is stored in the total-mileage field, which
                                // getView later scales for display.
                                item.setTotalMileage(jo.getString("dayMileage"));
                                item.setPortraitUrl(jo.getString("portraitUrl"));
                                item.setNickName(jo.getString("nickName"));
                                item.setRanking(jo.getString("ranking"));
                                mList.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            // Setting the adapter here, on each successful reply, is what first
                            // attaches the rows to the ListView.
                            mListView.setAdapter(adapter);
                        }
                    } else if (isAdded()) {
                        String msg = obj.getString("error");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", "erro2");
                if (isAdded()) Toast.makeText(getActivity(), "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMilesScord;
            }
        };
        // Queued on the app-wide request queue, obtained with the activity as context.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    private void showMyRanking() {
        // Ranks "1" to "3" show a medal image with the number text made transparent; any other
        // rank hides the image and shows the number in gray. rankingUser must be set before this
        // runs, since equals is called on it.
        if (rankingUser.equals("1")) {
            mUserRankingtv.setTextColor(getResources().getColor(R.color.transparent));
            mUserRankingIv.setVisibility(View.VISIBLE);
            mUserRankingIv.setImageResource(R.mipmap.no_one);
        } else if (rankingUser.equals("2")) {
            mUserRankingtv.setTextColor(getResources().getColor(R.color.transparent));
            mUserRankingIv.setVisibility(View.VISIBLE);
            mUserRankingIv.setImageResource(R.mipmap.no_two);
        } else if (rankingUser.equals("3")) {
            mUserRankingtv.setTextColor(getResources().getColor(R.color.transparent));
            mUserRankingIv.setVisibility(View.VISIBLE);
            mUserRankingIv.setImageResource(R.mipmap.no_three);
        } else {
            mUserRankingtv.setTextColor(getResources().getColor(R.color.text_gray));
            mUserRankingIv.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public CircleImageView rankingPhoto;
        public TextView mUserName;
        public TextView mMilesValue;
        public TextView mRanking;
        public ImageView mRankingIv;
    }

    /**
     * Count, items and rows all come from the fragment's mList; the list passed to the constructor
     * is not stored.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ImageLoader loader;

        @SuppressWarnings("unused")
        private MyAdapter(Context context, List<RankingInfo.RankingBean> object) {
            // 根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
            loader = new ImageLoader();
        }

        @Override
        public int getCount() {
            // How many items are in the data set represented by this Adapter.
            // 在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the
            // data set.
            // 获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Get the row id associated with the specified position in the
            // list.
            // 获取在列表中与指定索引对应的行id
            return position;
        }

        // Get a View that displays the data at the specified position in the
        // data set.
        // You can either create a View manually or inflate it from an XML
        // layout file.
        // When the View is inflated, the parent View (GridView, ListView...)
        // will apply layout parameters using layoutParams.
        // 获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // convertView为null的时候初始化convertView。
            if (convertView == null) {
                holder = new ViewHolder();
                // With a null parent, layout attributes on the row's root element are not applied
                // against the ListView.
                convertView = mInflater.inflate(R.layout.layout_ranking_item, null);
                holder.rankingPhoto = (CircleImageView) convertView.findViewById(R.id.ranking_photo);
                holder.mUserName = (TextView) convertView.findViewById(R.id.ranking_username);
                holder.mMilesValue = (TextView) convertView.findViewById(R.id.ranking_value);
                holder.mRanking = (TextView) convertView.findViewById(R.id.ranking_tv);
                holder.mRankingIv = (ImageView) convertView.findViewById(R.id.ranking_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0) {
                RankingInfo.RankingBean item = mList.get(position);
                holder.mUserName.setText(item.getNickName());
                // Parsed on every bind; a non-numeric string throws NumberFormatException out of
                // getView. Example: "2500" gives 2500 / 1000 * 0.6 = 1.5, shown as "1.5 Miles";
                // %.1f rounds to one decimal with the default locale's separator.
                double dayMileage = Double.parseDouble(item.getTotalMileage());
                String yy = String.format("%.1f", dayMileage / 1000 * num);
                holder.mMilesValue.setText(yy + " " + "Miles");
                String ranking = item.getRanking();
                holder.mRanking.setText(ranking);

                // picture_path is a field shared by every bind; only the current row's value
                // matters here.
                picture_path = item.getPortraitUrl();
                Log.i("picture_path000==", picture_path);
                // An empty path or the literal text "null" falls back to the default avatar.
                if (picture_path.equals("") || picture_path.equals("null") || picture_path == null) {
                    holder.rankingPhoto.setImageResource(R.mipmap.me_account);
                    // 清掉复用行的旧tag，其未完成的加载不会盖掉默认头像
                    holder.rankingPhoto.setTag(null);
                } else {
                    // Relative portrait paths get the server base prefix; the full URL is stored
                    // as the view's tag before the async load is started.
                    picture_path = Constants.ABSOLUTE_URL + picture_path;
                    holder.rankingPhoto.setTag(picture_path);
                    loader.showImageByAsyncTask(holder.rankingPhoto, picture_path);
                }

                // Both the text color and the badge image are set on every branch because a
                // recycled row still carries the previous row's settings.
                if (ranking.equals("1")) {
                    holder.mRanking.setTextColor(getResources().getColor(R.color.transparent));
                    holder.mRankingIv.setImageResource(R.mipmap.no_one);
                } else if (ranking.equals("2")) {
                    holder.mRanking.setTextColor(getResources().getColor(R.color.transparent));
                    holder.mRankingIv.setImageResource(R.mipmap.no_two);
                } else if (ranking.equals("3")) {
                    holder.mRanking.setTextColor(getResources().getColor(R.color.transparent));
                    holder.mRankingIv.setImageResource(R.mipmap.no_three);
                } else {
                    holder.mRanking.setTextColor(getResources().getColor(R.color.text_white));
                    holder.mRankingIv.setImageResource(R.mipmap.no_ohter);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing while logged out loads nothing; the spinner is stopped at once.
        if (isLogin) {
            mNoInfo.setVisibility(View.GONE);
            // The reload is deferred two seconds through mHandler instead of starting here.
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭后不再执行未到时的刷新
        mHandler.removeMessages(REFRESH_COMPLETE);
    }

}
