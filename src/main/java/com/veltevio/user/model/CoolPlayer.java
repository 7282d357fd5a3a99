/*
 * Mutable holder for one player's balance, type, VIP and reviewer times, level and experience;
 * reset() returns every field to its initial value.
 */
package com.veltevio.user.model;

public class CoolPlayer 
{
    public int remainMoney = 0;
	public int playerType = 0;
	public long vipTime = 0;
	public long reviewerTime = 0;
	public int moneyMakeupState = 0;
	public int level = 0;
	public String levelName = "";
	public long currentXp = 0;
	public long nextLevelXp = 0;
	public boolean canUseCoolplay = true;
	
	public boolean isPlayerTypeFlagged()
	{
		// Tests only bit 0x2: a playerType of 3 gives true, 1 gives false.
		return (playerType & 0x2) != 0;
	}

	public void reset() {
		remainMoney = 0;
		playerType = 0;
		vipTime = 0;
		reviewerTime = 0;
		moneyMakeupState = 0;
		level = 0;
		levelName = "";
		currentXp = 0;
		nextLevelXp = 0;
		canUseCoolplay = true;
	}
}
