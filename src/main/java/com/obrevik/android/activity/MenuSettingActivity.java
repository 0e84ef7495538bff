/*
 * Shows one row with an on/off switch for each bottom menu item stored in preferences, and keeps
 * the set of switched-on menu ids in step with the server. init loads the menu list and the
 * auto-login and alarm flags. setLayout builds the rows and marks each switch from the saved
 * slash-separated visible list. A tap sends the opposite state through
 * networkUpdateSettingInformation. Switches change only when the server reply arrives, and that
 * reply then updates the items, the switch views and the saved list together.
 */
package com.obrevik.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.DisplayUtils;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.vo.MenuItemVO;
import com.obrevik.android.vo.request.RequestUpdateSettingInformationVO;
import com.obrevik.android.vo.response.ResponseCheckLoginVO;
import com.obrevik.android.vo.response.ResponseSettingInformationVO;

public class MenuSettingActivity extends BaseActivity
{	
	// Const
	private final int MINIMUN_MENU_COUNT = 4;
	
	// Widget
	private Button mbtBack = null;
	private LinearLayout mll = null;
	
	// Variable
	private View[] mvSwitchArray = null;
	/**
	 * Parsed bottom menu items. Index i here matches index i in mvSwitchArray and row i in mll,
	 * which the reply handler relies on when it redraws a switch.
	 */
	private MenuItemVO[] mBottomMenuArray = null;
	private int mBottomMenuSize = 0;
	private boolean isAutoLogin = false;
	private boolean isAlarm = false;
	/**
	 * Number of items currently switched on. It is counted up in setLayout and recounted from zero
	 * on each successful reply.
	 */
	private int mExistCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_setting);
		
		init();
		setLayout();
		setListener();
	}
	
	private void init()
	{
		// 하단 메뉴
		String strJson = ObrevikPreferences.getString(mActivity, "strMenuArray");
		ResponseCheckLoginVO loginVo = new ResponseCheckLoginVO(strJson);
		mBottomMenuArray = loginVo.footMenuArray;
		// A missing menu array becomes an empty one, so the loops below run zero times and no rows
		// are drawn.
		if(mBottomMenuArray == null)
		{
			mBottomMenuArray = new MenuItemVO[0];
		}
		mBottomMenuSize = mBottomMenuArray.length;
		mvSwitchArray = new View[mBottomMenuSize];
		
		// 설정 정보 가져오기
		isAlarm = ObrevikPreferences.getBoolean(mActivity, "isAlarm");
		isAutoLogin = ObrevikPreferences.getBoolean(mActivity, "isAutoLogin");
	}
	
	private void setLayout()
	{
		// ActionBar Color
		if(ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
		{
			// The nav bar takes the stored skin color only when the stored version value is 17 or
			// more; otherwise the layout's own background stays.
			String strColor = ObrevikPreferences.getString(this, "footSkinColor");
			findViewById(R.id.rl_nav_view).setBackgroundColor(Color.parseColor(strColor));
		}
		
		mbtBack = (Button)findViewById(R.id.btn_menu_setting_back);
		mll = (LinearLayout)findViewById(R.id.ll_menu_setting);
		
		// The size of one unit is cast to int before scaling, so a value of 2.75 becomes 2 and a
		// 48-unit row is 96 high.
		int density = (int)DisplayUtils.getPX(mActivity, 1);
		// These three parameter objects are shared by every row, text and switch made in the loop,
		// so changing one of them afterwards changes all rows.
		final LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, density*48);
		layoutRow.topMargin = density * 10;
		final RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutText.leftMargin = density * 20;
		final RelativeLayout.LayoutParams layoutButton = new RelativeLayout.LayoutParams(density*50, density*30);
		layoutButton.topMargin = density * 9;
		layoutButton.rightMargin = density * 15;
		layoutButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		int color = Color.parseColor("#666666");
		boolean isExist = false;
		final String strMenuId = ObrevikPreferences.getString(mActivity, "strBottomMenuVisibleArray");
		// Saved ids of the switched-on menus, so "a/c" gives ["a", "c"].
		final String[] menuIdArray = strMenuId.split("/");		// Visible 메뉴 리스트
		final int menuIdSize = menuIdArray.length;
		
		// 하단 메뉴 개수 만큼 생성
		for(int i=0; i<mBottomMenuSize; i++)
		{
			final MenuItemVO menuItemVO = mBottomMenuArray[i];
			
			// Row
			RelativeLayout rl = new RelativeLayout(mActivity);
			rl.setLayoutParams(layoutRow);
			rl.setBackgroundResource(R.drawable.list_bg);
			// Text
			TextView tv = new TextView(mActivity);
			tv.setLayoutParams(layoutText);
			tv.setText(menuItemVO.title);
			tv.setTextSize(14);
			tv.setTextColor(color);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			rl.addView(tv);
			// Switch
			View vSwitch = new View(mActivity);
			vSwitch.setLayoutParams(layoutButton);
			// Menu Visible 리스트에 존재하면 On : 아니면 Off
			isExist = false;
			final String menuId = menuItemVO.menu_id;
			for(int s=0; s<menuIdSize; s++)
			{
				if(menuId.equals(menuIdArray[s]))
				{
					isExist = true;
					break;
				}
			}
			if(isExist == true)
			{
				// noti_yn on the item holds the switch state that the click listener reads and the
				// reply handler overwrites.
				menuItemVO.noti_yn = "Y";
				vSwitch.setBackgroundResource(R.drawable.check_on);
				mExistCount += 1;
			}
			else
			{
				menuItemVO.noti_yn = "N";
				vSwitch.setBackgroundResource(R.drawable.check_off);
			}
			vSwitch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tap does not flip the switch itself. It asks the server for the opposite
					// of the current state, and the view is redrawn only in onSuccess.
					boolean isSwitchOn = "Y".equals(menuItemVO.noti_yn);
					networkUpdateSettingInformation(menuItemVO.menu_id, !isSwitchOn);
				}
			});
			mvSwitchArray[i] = vSwitch;
			rl.addView(vSwitch);
			
			mll.addView(rl);
		}
		
	}
	
	private void setListener()
	{
		mbtBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MenuSettingActivity.this.finish();
			}
		});
	}
	
	private void networkUpdateSettingInformation(final String menuId,final boolean isUse)
	{
		// The request carries the current auto-login and alarm flags unchanged, along with the one
		// menu id and its wanted state.
		RequestUpdateSettingInformationVO requestVo = new RequestUpdateSettingInformationVO(mActivity, isAutoLogin, isAlarm, menuId, isUse);
		mApiController.updateSettingInformation(mActivity, requestVo, new ApiController.ApiSettingListener()
		{
			@Override
			public void onSuccess(ResponseSettingInformationVO responseVO)
			{
				// A null reply is replaced by an empty object, so the array check below decides
				// whether to offer a retry.
				if(responseVO == null)
				{
					responseVO = new ResponseSettingInformationVO();
				}
				
				MenuItemVO[] notiMenuUseArray = responseVO.notiMenuUseArray;
				if(notiMenuUseArray == null)
				{
					// Confirming re-sends the same menu id and state; cancelling leaves everything
					// as it was.
					showRertyDialog(new CommonDialog.DialogConfirmListener()
					{
						@Override
						public void onConfirm()
						{
							networkUpdateSettingInformation(menuId, isUse);
						}
						
						@Override
						public void onCancel() { }
					});
					return;
				}
				
				// Recounted from zero because every matched item adds to it below.
				mExistCount = 0;
				
				// 메뉴리스트를 매칭시켜서 업데이트
				for(int i=0; i<notiMenuUseArray.length; i++)
				{
					MenuItemVO svrItem = notiMenuUseArray[i];
					String strMenu = svrItem.menu_id;
					// Items are matched by menu_id. Server items with no local match are ignored,
					// and local items absent from the reply keep their previous state and switch
					// image.
					for(int s=0; s<mBottomMenuSize; s++)
					{
						MenuItemVO item = mBottomMenuArray[s];
						if(item.menu_id.equals(strMenu) == false)
						{
							continue;
						}
						
						item.noti_yn = svrItem.noti_yn;
						if("Y".equals(item.noti_yn))
						{
							mvSwitchArray[s].setBackgroundResource(R.drawable.check_on);
							mExistCount += 1;
						}
						else
						{
							mvSwitchArray[s].setBackgroundResource(R.drawable.check_off);
						}
						break;
					}
				}
				
				// 변경된 메뉴를 저장 (On 인 메뉴만)
				String strSaveMenu = "";
				// Rebuilt from the local items in list order, so items a and c on gives "a/c/",
				// trimmed to "a/c". With none on, an empty string is saved.
				for(int i=0; i<mBottomMenuSize; i++)
				{
					if("Y".equals(mBottomMenuArray[i].noti_yn))
					{
						strSaveMenu += mBottomMenuArray[i].menu_id + "/";
					}
				}
				if(strSaveMenu.endsWith("/"))
				{
					strSaveMenu = strSaveMenu.substring(0, strSaveMenu.length()-1);
				}
				ObrevikPreferences.putString(mActivity, "strBottomMenuVisibleArray", strSaveMenu);
			}
			
			@Override
			public void onFail()
			{
				// On failure nothing local changes. The dialog's confirm repeats the same request
				// and cancel drops it.
				showRertyDialog(new CommonDialog.DialogConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						networkUpdateSettingInformation(menuId, isUse);
					}
					
					@Override
					public void onCancel() { }
				});
			}
		});
	}

	
}
