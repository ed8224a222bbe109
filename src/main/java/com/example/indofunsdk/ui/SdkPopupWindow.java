/*
 * Shows the saved-account dropdown as a transparent, focusable, wrap-content popup. It holds a
 * ListView whose rows show each entry's account and a delete control. The list passed in is held
 * by reference, and this class never copies it. Row taps go straight to the caller's item-click
 * listener. A confirmed delete calls RemoveUserinfoListner with the row position and that same
 * list, leaving removal and saving to the caller.
 */
package com.example.indofunsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.indofunsdk.R;
import com.example.indofunsdk.callback.Dialoglistener;
import com.example.indofunsdk.callback.RemoveUserinfoListner;
import com.example.indofunsdk.config.SdkDialogUtils;
import com.example.indofunsdk.config.SdkResoureUtil;
import com.example.indofunsdk.model.SdkAccountInfo;

import java.util.List;

public class SdkPopupWindow<T> extends PopupWindow  {

	private Context mContext;

	private RemoveUserinfoListner removeUserinfoListner;


	private List<T> listArr;
	private LayoutInflater inflater;
	private ListView mListview;
	private MyAdapter mAdapter;

	public SdkPopupWindow(Context mContext,List<T> listArr, AdapterView.OnItemClickListener onItemClickListener, RemoveUserinfoListner removeUserinfoListner) {
		super(mContext);
		this.mContext = mContext;
		this.listArr = listArr;
		this.removeUserinfoListner = removeUserinfoListner;
		inflater = LayoutInflater.from(mContext);
		init(onItemClickListener);
	}

	private void init(AdapterView.OnItemClickListener onItemClickListener) {
        // Layout and view ids are looked up by name through SdkResoureUtil instead of through R
        // constants.
        View view = inflater.inflate(SdkResoureUtil.getComponentsLayoutId(mContext,"select_accountdialog"), null);
		setContentView(view);
		// A focusable popup with a background set closes on touches outside it, which fires the
		// owner's dismiss listener.
		setFocusable(true);

		// 设置弹窗的宽度和高度
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置透明背景
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mListview = view.findViewById(SdkResoureUtil.getId(mContext,"select_listview"));

		// 获取列表的边框背景
		Drawable listviewBackground = ContextCompat.getDrawable(mContext, R.drawable.listview_border);

		// 设置ListView的背景为这个Drawable对象
		mListview.setBackground(listviewBackground);
		// 设置选中时的背景颜色为透明
		mListview.setSelector(android.R.color.transparent);
		mAdapter = new MyAdapter();
		// The adapter is attached only for a non-null list, because getCount calls size on it.
		if(listArr != null)
		{
			mListview.setAdapter(mAdapter);
		}
		//item点击事件
		
		mListview.setOnItemClickListener(onItemClickListener);

	}

	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return listArr.size();
		}

		@Override
		public Object getItem(int position) {
			return listArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The cast means T must be SdkAccountInfo; any other element type fails here when the
			// row is drawn.
			SdkAccountInfo info = (SdkAccountInfo) listArr.get(position);
			if(convertView == null){
				viewHolder = new ViewHolder();
				//加载布局
				convertView = LayoutInflater.from(mContext).inflate(SdkResoureUtil.getComponentsLayoutId(mContext, "select_account_item"), parent, false);

				viewHolder.accountText = convertView.findViewById(SdkResoureUtil.getId(mContext, "account_textview"));
				viewHolder.deleterl = convertView
						.findViewById(SdkResoureUtil.getId(mContext, "delete_account_rl"));

				convertView.setTag(viewHolder);
			}else{
				//从缓存当中获取
				viewHolder = (ViewHolder) convertView.getTag();
			}

			//设置数据
			String account = info.getAccount();
			viewHolder.accountText.setText(account);

			// The delete listener is set again on every bind, so a recycled row always carries its
			// current position.
			viewHolder.deleterl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion waits for confirmation in SdkDialogUtils; cancel does nothing and
					// leaves the list unchanged.
					new SdkDialogUtils(mContext, "", new Dialoglistener()
					{
						@Override
						public void sureBtnClick() {
							notifyDataSetChanged();
							removeUserinfoListner.removeuserinfosuccess(position, (List<SdkAccountInfo>) listArr);
						}

						@Override
						public void cancelBtnClick() {

						}

					}).show();

				}
			});
			return convertView;
		}

		public class ViewHolder
		{
			TextView accountText;
			RelativeLayout deleterl;
		}
	}

}
