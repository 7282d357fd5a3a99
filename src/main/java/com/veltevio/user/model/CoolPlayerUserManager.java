/*
 * Keeps one shared CoolPlayer for the process and fills it from two sources: loadCache() decodes
 * an encrypted local file, and refreshPlayer() asks the server, copies the reply into the same
 * object and rewrites that file. Both paths use the same JSON keys, Base64 wrapping and fixed
 * cipher key, so changing one side means changing the other. registerLoginListener() ties the
 * object to login state, zeroing it (and deleting the file on state 2) and asking the binder
 * server to refresh. getPlayer() hands out that same instance, so holders see later updates in
 * place.
 */
package com.veltevio.user.model;

import android.os.RemoteException;
import android.util.Base64;

import com.protocol.model.player.PlayerInfo;
import com.protocol.model.player.PlayerInfoResponse;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.config.UserDataPaths;
import com.veltevio.net.NetworkClient;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.ipc.BinderContentProvider;
import com.veltevio.script.IBinderServer;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.common.CryptoUtils;
import com.xxlib.utils.LogUtils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CoolPlayerUserManager {
	/**
	 * Created lazily under the class lock in getInstance(), so all callers share one player and
	 * one refreshing flag.
	 */
	private static CoolPlayerUserManager instance;
	/**
	 * Set only after a successful server reply; loading the cache file leaves it false.
	 */
	private boolean loaded = false;
	private CoolPlayer player = new CoolPlayer();
	/**
	 * True while a request is in flight; overlapping refreshPlayer() calls are dropped while it is
	 * set.
	 */
	private boolean refreshing = false;
	/**
	 * Raw list walked by notifyCallbacks(); elements are cast to CoolPlayerCallback on read, so
	 * anything else in it fails there.
	 */
	private List callbacks = new ArrayList();
	
	private CoolPlayerUserManager()
	{
		
	}
	
	public static CoolPlayerUserManager getInstance()
	{
		synchronized(CoolPlayerUserManager.class) {
			if (instance == null)
				instance = new CoolPlayerUserManager();
			return instance;
		}
	}
	
	/**
	 * Called on state 2 from the login listener; the result of delete() is ignored.
	 */
	public void deleteCache() {
		File file = new File(UserDataPaths.coolUserFile);
		if (file.exists())
			file.delete();
	}

	public void loadCache()
	{
		File file = new File(UserDataPaths.coolUserFile);
		if (!file.exists())
			return;
		
		// A null read ends loading with the player unchanged.
		StringBuilder userInfo = FileUtils.readFile(UserDataPaths.coolUserFile, "utf-8");
		if (userInfo == null)
			return;
		
		// The file holds Base64 text of the encrypted JSON, the reverse of what onSuccess writes.
		byte buf[] = Base64.decode(userInfo.toString().getBytes(), Base64.DEFAULT);
		String decrypted = new String(CryptoUtils.decrypt(buf, buf.length,
		        "PLACEHOLDER_CACHE_KEY".getBytes()));
		
		JSONObject json = null;
		try
		{
			// Keys are read in order and the first missing or mistyped one throws, so fields
			// before it take cached values and the rest keep their current ones.
			json = new JSONObject(decrypted);
			player.remainMoney = json.getInt("remain_money");
			player.playerType = json.getInt("player_type");
			player.vipTime = json.getLong("vip_time");
			player.reviewerTime = json.getLong("reviewer_time");
			player.moneyMakeupState = json.getInt("money_makeup_state");
			player.level = json.getInt("level");
			player.levelName = json.getString("level_name");
			player.currentXp = json.getLong("current_xp");
			player.nextLevelXp = json.getLong("next_level_xp");	
			player.canUseCoolplay = json.getBoolean("is_can_use_coolplay");
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
	}
   
	public CoolPlayer getPlayer() 
	{
		return player;
	}
	
	/**
	 * Not logged in: the callback gets the current, possibly reset, player at once. Logged in: the
	 * result arrives later only through onSuccess; a call made while another refresh is pending
	 * returns without ever invoking its callback, and so does a failed request.
	 */
	public void refreshPlayer(final CoolPlayerCallback callback)
	{
		if (!UserManager.isLoggedIn()) 
		{
			if (callback != null)
				callback.onPlayerUpdated(player);
			return;
		}
		
		if (refreshing)
			return;
		
		refreshing = true;
		
		// A false return means the request was not sent, so the flag is cleared to allow the next
		// attempt; the callback is not called in that case.
		if (!NetworkClient.requestPlayerInfo(new ReportCallback() 
		{
			@Override
			public void onProgress(int current, int total) 
			{
				
			}

			@Override
			public void onSuccess(NetworkResponse response) 
			{
				loaded = true;
				refreshing = false;
				PlayerInfoResponse playerResp = (PlayerInfoResponse)response.data;
				// This local shadows the field, which is why every write below goes through
				// CoolPlayerUserManager.this.player.
				PlayerInfo player = playerResp.getPlayerInfo();
				CoolPlayerUserManager.this.player.remainMoney = player.getRemainMoney();
				CoolPlayerUserManager.this.player.playerType = player.getPlayerType();
				CoolPlayerUserManager.this.player.vipTime = player.getVipTime();
				CoolPlayerUserManager.this.player.reviewerTime = player.getReviewerTime();
				CoolPlayerUserManager.this.player.moneyMakeupState = player.getMoneyMakeupState();
				CoolPlayerUserManager.this.player.level = player.getLevel();
				// Trims surrounding whitespace and strips every CR and LF, so " Gold\r\n" becomes
				// "Gold".
				CoolPlayerUserManager.this.player.levelName = player.getLevelName()
												.trim()
												.replace("\r", "")
												.replace("\n", "");
				CoolPlayerUserManager.this.player.currentXp = player.getCurrentXp();
				CoolPlayerUserManager.this.player.nextLevelXp = player.getNextLevelXp();
				// 为 0 时可以使用
				CoolPlayerUserManager.this.player.canUseCoolplay = player.getCoolplayLimit() == 0;
				
				Logger.log("CoolPlayerUserManager", "mPlayer.mCoolPlayMoneyBalance = " + CoolPlayerUserManager.this.player.remainMoney);
				Logger.log("CoolPlayerUserManager", "mPlayer.mPlayerType = " + CoolPlayerUserManager.this.player.playerType);
				Logger.log("CoolPlayerUserManager", "mPlayer.mVipTime = " + CoolPlayerUserManager.this.player.vipTime);
				Logger.log("CoolPlayerUserManager", "mPlayer.mReviewerTime = " + CoolPlayerUserManager.this.player.reviewerTime);
				Logger.log("CoolPlayerUserManager", "mPlayer.mCmoneyMakeupState = " + CoolPlayerUserManager.this.player.moneyMakeupState);				
				Logger.log("CoolPlayerUserManager", "mPlayer.level = " + CoolPlayerUserManager.this.player.level);
				Logger.log("CoolPlayerUserManager", "mPlayer.level_name = " + CoolPlayerUserManager.this.player.levelName);
				Logger.log("CoolPlayerUserManager", "mPlayer.current_xp = " + CoolPlayerUserManager.this.player.currentXp);
				Logger.log("CoolPlayerUserManager", "mPlayer.next_level_xp = " + CoolPlayerUserManager.this.player.nextLevelXp);
				Logger.log("CoolPlayerUserManager", "mPlayer.is_can_use_coolplay = " + CoolPlayerUserManager.this.player.canUseCoolplay);
				
				//更新用户本地信息缓存
				try
				{
					JSONObject json = new JSONObject();
					json.put("remain_money", CoolPlayerUserManager.this.player.remainMoney);
					json.put("player_type", CoolPlayerUserManager.this.player.playerType);
					json.put("vip_time", CoolPlayerUserManager.this.player.vipTime);
					json.put("reviewer_time", CoolPlayerUserManager.this.player.reviewerTime);
					json.put("money_makeup_state", CoolPlayerUserManager.this.player.moneyMakeupState);	
					json.put("level", CoolPlayerUserManager.this.player.level);
					json.put("level_name", CoolPlayerUserManager.this.player.levelName);
					json.put("current_xp", CoolPlayerUserManager.this.player.currentXp);
					json.put("next_level_xp", CoolPlayerUserManager.this.player.nextLevelXp);	
					json.put("is_can_use_coolplay", CoolPlayerUserManager.this.player.canUseCoolplay);	
					
					// The old file is deleted before writing; if encryption or writing then
					// throws, no cache remains and the next loadCache() returns without touching
					// the player.
					File file = new File(UserDataPaths.coolUserFile);
					if (file.exists())
					{
						file.delete();
					}				
				
					byte[] buf = CryptoUtils.encrypt(json.toString().getBytes(),
							json.toString().getBytes().length,
							"PLACEHOLDER_CACHE_KEY".getBytes());		
				
					FileUtils.writeFile(
					        new String(Base64.encode(buf, Base64.DEFAULT)).getBytes("utf-8"),
					        file.getPath());				
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					
				// Runs even when writing the cache failed, since that exception is caught above.
				if (callback != null)
					callback.onPlayerUpdated(CoolPlayerUserManager.this.player);
			}
			
			@Override
			public void onFailure(NetworkResponse response) 
			{
				refreshing = false;
				// Code 1001 (login invalid) clears the login state. The callback is never
				// called on failure.
				if (response.code == 1001)
				{
					UserManager.clearLoginState();
				}
			}})) 
		{
			refreshing = false;
		}
	}
	
	public void registerLoginListener()
	{
		LoginManager.getInstance().addListener(new UserStateListener()
		{
			@Override
			public void onUserStateChanged(int state) 
			{
				// States 1 and 3 keep the cache file; only state 2 also deletes it. Either way the
				// shared player is zeroed before the binder server is asked to refresh.
				if (state == 1 || state == 3) 
				{
					player.reset();
					
					try 
					{
						IBinderServer binder = BinderContentProvider.getBinderClient();
						binder.refreshCoolplayUserInfo();
					} catch (RemoteException e) {
						e.printStackTrace();						
					}
				} 
				else if (state == 2)
				{
					deleteCache();
					player.reset();
					try 
					{
						IBinderServer binder = BinderContentProvider.getBinderClient();
						binder.refreshCoolplayUserInfo();
					} catch (RemoteException e) {
						e.printStackTrace();						
					}
				}
			}
		});
	}
	
	/**
	 * Posts to the TaskManager executor, so callbacks run on that thread rather than the caller's,
	 * each receiving the shared player.
	 */
	public void notifyCallbacks()
	{
		TaskManager.getInstance().getExecutor().execute(new Runnable()
		{
			@Override
			public void run() 
			{
				Iterator i;
				for(i = callbacks.iterator(); i.hasNext();)
				{
					CoolPlayerCallback callback = (CoolPlayerCallback)i.next();
					callback.onPlayerUpdated(player);
				}
			}
		});
	}
	
	public interface CoolPlayerCallback
	{
		void onPlayerUpdated(CoolPlayer player);
	}
}
