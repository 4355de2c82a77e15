/*
 * Shows each AdminInfo in a list as one row of text, the admin name, and hides the middle four
 * characters when the name is 11 characters long, as with a mobile number. Rows are inflated from
 * item_adminifno, and the TextView found the first time is kept in a ViewHolder stored as the
 * row's tag. The adapter keeps the list reference it was given rather than a copy.
 */
package com.norrefen.livemall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrefen.livemall.R;
import com.norrefen.livemall.entity.AdminInfo;

import java.util.ArrayList;
import java.util.List;

public class AdminInfoAdapter extends BaseAdapter {
	public LayoutInflater mInflater = null;
	public List<AdminInfo> enterpriseInfos = new ArrayList<AdminInfo>();

	public int selIndex = -1;

	private int id = 0;
	private String name = "";
	public Context context;
	public AdminInfoAdapter(Context context, List<AdminInfo> enterpriseInfos) {
		this.context = context;
		this.enterpriseInfos = enterpriseInfos;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is read from the shared list on each call, so changes to that list show up
		// once the list view refreshes.
		return enterpriseInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		String cellphone="",new_cell="";
		 // A null convertView means a new row, so the layout is inflated and its TextView is
		 // stored once. Recycled rows get the holder back from their tag and skip findViewById.
		 if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_adminifno, null);
			 holder.tvName= (TextView) convertView.findViewById(R.id.tv_item_admin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 11位手机号中间四位用*遮挡
		cellphone=enterpriseInfos.get(position).getAdminname();
		// For example, "13812345678" becomes "138****5678". Any other length is shown as is.
		// getAdminname must not return null, because length() is called on the result.
		if(cellphone.length()==11){
			new_cell=cellphone.substring(0,3)+"****"+cellphone.substring(cellphone.length()-4);
			holder.tvName.setText(new_cell);
		}else{
			holder.tvName.setText(cellphone);
		}


		id=   enterpriseInfos.get(position).getAdminid();
		enterpriseInfos.get(position).getAdminname();

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivCheck;

	}
}
