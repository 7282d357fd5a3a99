/*
 * Shows one game row that has a delete icon. The constructor caches the icon, name and delete
 * views and registers the delete icon as a child click target. On older platform levels it also
 * adjusts the layout. bind casts the generic item to GameItem and fills the icon and name from its
 * AppInfo.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.base.app.AppInfo;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.widget.CommonImageView;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;

public class GameItemHolder extends BaseHolder {

	CommonImageView gameIcon;
	TextView gameName;
	CommonImageView deleteIcon;


	public GameItemHolder(View view) {
		super(view);
		gameIcon = (CommonImageView) view.findViewById(R.id.icon_game);
		gameName = (TextView) view.findViewById(R.id.text_game_name);
		deleteIcon = (CommonImageView) view.findViewById(R.id.icon_delete);
		
		// This branch runs only below API 22, where the delete icon gets a 10dp negative padding
		// on the left and top. The name gets a matching 10dp top margin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			int padding = ScreenUtils.dipToPx(AppUtils.getContext(),-10.0F);
			int margin = ScreenUtils.dipToPx(AppUtils.getContext(),10.0F);
			deleteIcon.setPadding(padding,padding,0,0);

			// The cast assumes the name view sits inside a RelativeLayout; under any other parent
			// it throws ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gameName.getLayoutParams();
			layoutParams.topMargin = margin;
			gameName.setLayoutParams(layoutParams);
		}

		addChildClick(R.id.icon_delete);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bind(BaseItem data) {
		bind((GameItem) data);
	}

	public void bind(GameItem data) {
		super.bind(data);
		AppInfo appInfo = data.getAppInfo();
		// The icon drawable is set as the view's background, not as its image content.
		gameIcon.setBackground(appInfo.getIcon());
		gameName.setText(appInfo.appName);
	}
}
