/*
 * Shows a daily top-speed leaderboard in a pull-to-refresh list for the logged-in user. After the
 * view is created, the login flag and user id are read once from the shared preferences; when
 * logged in, a "speed" POST is queued through Volley and the JSON reply fills mList, which
 * MyAdapter turns into rows. A pull-to-refresh runs through mHandler, which after two seconds
 * clears the rows and queues the request again. The lifecycle callbacks, handler and Volley
 * listeners share mList, the adapter and the login flag on the main thread.
 */
package com.ellavia.hover1.fragment;

import android.annotation.SuppressLint;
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

public class SpeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private View rootView;
	private TextView mUserSpeedTv;
	private TextView mUserRankingtv;
	private ImageView mUserRankingIv;

	private ListView mListView;
	private TextView mNoInfo;
	private MyAdapter adapter;
	private List<RankingInfo.RankingBean> mList;
	private TextView mNoLogin;
	private String id;
	private String type;
	private int limit = 0;
	/**
	 * Sent with each request as the strings "0" and "500"; neither is changed in this class.
	 */
	private int size = 500;

	private Map<String, String> mapSpeedScord;
	private String url;
	private String method;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean isLogin;
	private String rankingUser;
	private String picture_path;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Multiplier in the displayed speed, daySpeed * 3.6 * num, so a server value of 5 becomes
	 * 10.8.
	 */
	private double num = 0.6;
	private static final int REFRESH_COMPLETE = 0X110;
	/**
	 * Runs on the looper of the thread that creates the fragment. The spinner stops once the
	 * request is queued, before any reply arrives.
	 */
	@SuppressLint("HandlerLeak")	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				if (isLogin) {
					// Rows are emptied at once; the reply to the new request fills them again.
					mList.clear();
					adapter.notifyDataSetChanged();
					postSpeedRanking();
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
		// Kept in rootView because initView looks up every child through it.
		rootView = inflater.inflate(R.layout.fragment_ranking_speed, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initEvent depends on the views initView has just found.
		initView();
		initEvent();
	}

	private void initView() {
		mUserSpeedTv = (TextView) rootView.findViewById(R.id.speed_ranking_value);
		mUserRankingtv = (TextView) rootView.findViewById(R.id.ranking_speed_tv);
		mUserRankingIv = (ImageView) rootView.findViewById(R.id.ranking_speed_iv);
		mListView = (ListView) rootView.findViewById(R.id.ranking_speed_lv);
		mNoInfo = (TextView) rootView.findViewById(R.id.no_data);
		mNoLogin = (TextView) rootView.findViewById(R.id.no_login);

		mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
		// 设置下拉进度的主题颜色
		mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
				getResources().getColor(android.R.color.holo_green_light),
				getResources().getColor(android.R.color.holo_orange_light),
				getResources().getColor(android.R.color.holo_red_light));

	}

	private void initEvent() {
		// Login state and user id are read only here, so a later login shows only after the view
		// is rebuilt.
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
		// The ListView gets this adapter only when a non-empty reply arrives.
		adapter = new MyAdapter(getActivity(), mList);

		id = preferences.getString("user_id", "");
		isLogin = preferences.getBoolean("islogin", false);
		if (isLogin) {
			postSpeedRanking();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on the flag captured in initEvent; logged out, only the login prompt stays
		// visible.
		if (isLogin) {
			mNoLogin.setVisibility(View.GONE);
		} else {
			mNoInfo.setVisibility(View.GONE);
			mNoLogin.setVisibility(View.VISIBLE);
		}
	}

	// ///////////////////////////////// 请求数据，获取服务器里的速度排行数据
	// ////////////////////////////
	private void postSpeedRanking() {
		method = "dailyScoreList";
		type = "speed";
		// Rebuilt on each call; getParams hands Volley this field, not a copy made here.
		mapSpeedScord = new HashMap<String, String>();
		mapSpeedScord.put("id", id);
		mapSpeedScord.put("type", type);
		mapSpeedScord.put("limit", String.valueOf(limit));
		mapSpeedScord.put("size", String.valueOf(size));
		mapSpeedScord.put("method", method);
		// Both listeners run on the main thread, so they touch views and mList directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.CHALLENGE_URL, new Response.Listener<String>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(String response) {
				Log.i("SpeedScord====", response);
				try {
					JSONObject obj = new JSONObject(response);
					// Only status "0" is handled as data. Otherwise the "error" text is toasted while the
					// fragment is still added (once detached it has no context for the toast).
					if (obj.getString("status").equals("0")) {
						JSONArray arry = obj.getJSONArray("userRankingArr");
						Log.i("jsonArray.length()=", String.valueOf(arry.length()));
						// An empty array shows the no-data label and leaves mList as it was.
						if (arry.length() == 0) {
							mNoInfo.setVisibility(View.VISIBLE);
						} else {
							mNoInfo.setVisibility(View.GONE);
							// 每次应答替换整张表，先后两个应答不会叠成重复的行
							mList.clear();
							// A missing key makes getString throw JSONException, which is only
							// printed, and the adapter is not notified.
							for (int i = 0; i < arry.length(); i++) {
								JSONObject jo = arry.getJSONObject(i);
								RankingInfo.RankingBean item = new RankingInfo.RankingBean();
								item.setUid(jo.getString("uid"));
								// The day's speed goes into the top-speed field that getView
								// converts.
								item.setTopSpeed(jo.getString("daySpeed"));
								item.setPortraitUrl(jo.getString("portraitUrl"));
								item.setNickName(jo.getString("nickName"));
								item.setRanking(jo.getString("ranking"));
								mList.add(item);
							}
							adapter.notifyDataSetChanged();
							// Attaching the adapter here is what first puts the rows on screen.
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
				return mapSpeedScord;
			}
		};
		// Added to the app-wide Volley queue, reached through the activity.
		VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
	}

	private void showMyRanking() {
		// Medal image for ranks "1" to "3" with transparent number text; otherwise gray text and
		// no image. rankingUser must be non-null here.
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
	 * Cached row views; mMilesValue holds the speed text in this list.
	 */
	private static class ViewHolder {
		public CircleImageView rankingPhoto;
		public TextView mUserName;
		public TextView mMilesValue;
		public TextView mRanking;
		public ImageView mRankingIv;
	}

	/**
	 * Reads the fragment's mList; the constructor's list argument is ignored.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ImageLoader loader;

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
				// Inflated with a null parent, so root layout attributes are not applied against
				// the ListView.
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
				// A non-numeric value throws NumberFormatException from getView. Example: "5"
				// gives 5 * 3.6 * 0.6 = 10.8, shown as "10.8 mph" using the default locale's
				// decimal separator.
				double topSpeed = Double.parseDouble(item.getTopSpeed());
				String yy = String.format("%.1f", topSpeed * 3.6 * num);
				holder.mMilesValue.setText(yy + " " + "mph");
				String ranking = item.getRanking();
				holder.mRanking.setText(ranking);

				// Shared field overwritten on each bind.
				picture_path = item.getPortraitUrl();
				Log.i("picture_path000==", picture_path);
				// Empty or literal "null" paths show the default avatar.
				if (picture_path.equals("") || picture_path.equals("null") || picture_path == null) {
					holder.rankingPhoto.setImageResource(R.mipmap.me_account);
					// 清掉复用行的旧tag，其未完成的加载不会盖掉默认头像
					holder.rankingPhoto.setTag(null);
				} else {
					// Prefixed with the server base and stored as the view's tag before the async
					// load begins.
					picture_path = Constants.ABSOLUTE_URL + picture_path;
					holder.rankingPhoto.setTag(picture_path);
					loader.showImageByAsyncTask(holder.rankingPhoto, picture_path);
				}

				// Color and image are set on every branch so recycled rows lose the previous
				// rank's look.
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
		// Ignored while logged out, so no reload is scheduled; the spinner is stopped at once.
		if (isLogin) {
			mNoInfo.setVisibility(View.GONE);
			// Reload is delayed two seconds through mHandler.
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
