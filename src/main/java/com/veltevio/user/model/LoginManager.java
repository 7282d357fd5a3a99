/*
 * Routes login outcomes and user-state changes. The login screen is opened by route name;
 * loginWithObserver() hands it a binder stub whose callbacks are re-run on the TaskManager
 * executor, while loginWithCallback() stores one callback that dispatchLoginResult() later posts
 * to the main thread. notifyLoginState() either fans a state out to local UserStateListeners on
 * the main thread or, off that platform, forwards it to the binder server. State 1 maps to
 * notifyLogin, 2 to notifyLogout and 3 to notifyUserInfoChange.
 */
package com.veltevio.user.model;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.protocol.base.Common;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.core.app.AppContext;
import com.veltevio.router.Router;
import com.veltevio.ipc.BinderContentProvider;
import com.veltevio.script.IBinderServer;
import com.veltevio.script.LoginObserver;
import com.veltevio.script.model.ScriptDao;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.fenbevik.support.EngineBroadcastActions;

import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager
{
	/**
	 * Extra key under which loginWithObserver() passes the stub to the login route.
	 */
	public static String LOGIN_STATE_OBSERVER_KEY = "INTENT_KEY_LOGIN_STATE_OBSERBER";
	
	private static LoginManager instance;
	private LoginCallback callback;
	
	/**
	 * Copy-on-write, so the loop in notifyListeners() walks a snapshot and listeners added or
	 * removed during dispatch do not disturb it.
	 */
	private CopyOnWriteArrayList<UserStateListener> listeners = new CopyOnWriteArrayList<UserStateListener>();
	
	/**
	 * Built from the context's main looper when the singleton is first created, so that context
	 * must exist by then.
	 */
	private Handler mainHandler = new Handler(AppUtils.getContext().getMainLooper());
	public static LoginManager getInstance()
	{
		synchronized(LoginManager.class) 
		{
            if (instance == null) 
            {
                instance = new LoginManager();
            }
            return instance;
        }
	}
	
	public void loginWithObserver(Context context, final LoginObserver observer)
	{
		Router.build("login_single_instance")
		.withExtra(LOGIN_STATE_OBSERVER_KEY, new LoginObserver.Stub() {

			@Override
			public void onLoginFail() {
				
				TaskManager.getInstance().getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							observer.onLoginFail();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onLoginSuccess() {
				
				TaskManager.getInstance().getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							observer.onLoginSuccess();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onLoginCancel() {
				
				TaskManager.getInstance().getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							observer.onLoginCancel();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
			}})
		.navigate(context);
	}
	
	public void loginWithCallback(Context context, LoginCallback callback)
	{
		// Replaces any earlier callback; only the latest one receives the result.
		this.callback = callback;
		Router.build("login_single_instance").navigate(context);
		
	}
	
	/**
	 * Result 1 is delivered to the callback but keeps it and the observer registered; any other
	 * result is delivered once and then both are cleared. The observer gets onLoginSuccess for 0,
	 * onLoginCancel for 2 and no call otherwise. The null checks repeat inside each Runnable
	 * because the field may change before the posted code runs.
	 */
	public void dispatchLoginResult(final int result)
	{
		if (callback != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (LoginManager.this.callback != null)
					{
						LoginManager.this.callback.onLoginResult(result);
						if (result != 1)
						{
							LoginManager.this.callback = null;
						}
					}
				}
			});
		}
		
		if (loginObserver != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (LoginManager.this.loginObserver != null)
					{
						if (result == 0)
						{
							try {
								LoginManager.this.loginObserver.onLoginSuccess();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						else if (result == 2)
						{
							try {
								LoginManager.this.loginObserver.onLoginCancel();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						
						if (result != 1)
						{
							LoginManager.this.loginObserver = null;
						}
					}
				}
			});
		}
	}
	
	public void addListener(UserStateListener listener)
	{
		// contains() uses equals(), so registering the same listener twice adds it once.
		if (!listeners.contains(listener)) 
		{
			listeners.add(listener);
		}
	}
	
	public void removeListener(UserStateListener listener)
	{
	    try
	    {
	        if(listeners.contains(listener)) 
	        {
	            listeners.remove(listener);
	        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
	
	private LoginObserver loginObserver;
	
	public void notifyLoginState(int state)
	{
		// On this platform listeners live in this process and get the state directly; elsewhere
		// the state goes only to the binder server and local listeners are not called from here.
		if (AppContext.getInstance().getPlatform() == Common.PlatformId.PI_YunGuaJi)
		{
			notifyListeners(state);
			return;
		}
		
		if (state == 1)
		{
			try
			{
				IBinderServer binder = BinderContentProvider.getBinderClient();
				// A null binder client skips the notification, and any exception from the call is
				// only printed.
				if (binder != null)
				{
					binder.notifyLogin();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (state == 2)
		{
			try
			{
				IBinderServer binder = BinderContentProvider.getBinderClient();
				if (binder != null)
				{
					binder.notifyLogout();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (state == 3)
		{
			try
			{
				IBinderServer binder = BinderContentProvider.getBinderClient();
				if (binder != null)
				{
					binder.notifyUserInfoChange();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
		
	}

	public void notifyListeners(final int state) {

		mainHandler.post(new Runnable() {

			@Override
			public void run() {
		
				if (state == 1)
				{
					// With no stored uid the default -1 is returned, which differs from any other
					// uin.
					long lastUserUID = PreferenceHelper.getLong("last_login_uid", -1L);
					// 登录的用户与上次不同时清除脚本
					if (lastUserUID != UserManager.getUserInfo().getUin()) {
						ScriptDao.getInstance().clearScripts();
						EngineBroadcastActions.getInstance(AppUtils.getApplication().getApplicationContext()).restartEngine();
						//最新的uid重新写入偏好设置
						PreferenceHelper.putLong("last_login_uid", UserManager.getUserInfo().getUin());
					}
				}		

				// Null entries are skipped; listeners run on the main thread in registration
				// order.
				for (UserStateListener listener : listeners) {
						if (listener != null) {
							listener.onUserStateChanged(state);
						}			
				}

			}
		});	
	}	
}
