/*
 * Binds one school entry into a list row: it finds the icon and name views in the row that the
 * base holder inflates, loads the school's icon through Picasso cropped to a circle, and shows the
 * school name.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dino.banch.R;
import dino.banch.bean.SchoolBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;
import dino.banch.ui.view.PicassoCircleTransform;

public class SelectSchoolViewHolder extends BaseViewHolder<SchoolBean> {

	private final Context context;

	public SelectSchoolViewHolder(Context context, RecyclerViewItemListener itemListener, ViewGroup viewGroup) {
		super(context, viewGroup, R.layout.recycler_view_item_select_school_list, itemListener);

		this.context = context;
	}

	@Override
	public void bindData(SchoolBean bean) {
		ImageView ivIcon = (ImageView) itemView.findViewById(R.id.item_select_school_iv_icon);
		TextView tvName = (TextView) itemView.findViewById(R.id.item_select_school_tv_name);

		String icon = bean.icon;
		String uri;
		 if (!TextUtils.isEmpty(icon)) {
			uri = icon; // 学校图片
		} else {
			uri = "icon"; // 学校图片
		}

		Picasso.with(context).load(uri).transform(new PicassoCircleTransform()).
				placeholder(R.mipmap.icon_logo_sun_shool).error(R.mipmap.icon_logo_sun_shool).into(ivIcon); // 加载学校图片

		tvName.setText(bean.name); // 学校名称
	}

}
