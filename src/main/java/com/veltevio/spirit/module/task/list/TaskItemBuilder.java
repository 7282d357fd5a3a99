/*
 * Turns a task list response into the ordered rows of a task screen, each wrapped in a
 * TaskItemHolder tagged with a numeric type.
 */
package com.veltevio.spirit.module.task.list;

import android.text.TextUtils;

import com.veltevio.spirit.module.task.model.TaskActionItem;
import com.veltevio.spirit.module.task.model.TaskBalanceItem;
import com.veltevio.spirit.module.task.model.TaskEntry;
import com.veltevio.spirit.module.task.model.TaskItemHolder;
import com.veltevio.spirit.module.task.model.TaskTextItem;
import com.veltevio.spirit.module.task.view.widget.BannerHolder.BannerItem;
import com.protocol.message.TaskProto;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskItemBuilder {
	/**
	 * Unless hidden is set, header rows come first in fixed order: banner, text, balance, reward
	 * action. Task entries follow. The result is null only when infos is null.
	 */
	public static ArrayList buildTaskItems(boolean hidden, TaskProto.TaskListInfo infos, long taskId) {
		if (infos == null) {
			return null;
		}
		ArrayList taskItems = new ArrayList();

		if (!hidden) {
			//banner
			if (infos.getBannerList() != null && infos.getBannerCount() > 0) {
				// Only the first banner is used, however many the response carries.
				TaskItemHolder bannerHolder = new TaskItemHolder(101);
				BannerItem banner = new BannerItem();
				banner.setItem(infos.getBanner(0));
				bannerHolder.setBanner(banner);
				taskItems.add(bannerHolder);
			}
			//text
			if (!TextUtils.isEmpty(infos.getText())) {
				TaskTextItem textItem = new TaskTextItem();
				textItem.setTaskId(taskId);
				textItem.setText(infos.getText());

				TaskItemHolder textHolder = new TaskItemHolder(102);
				textHolder.setTaskItem(textItem);

				taskItems.add(textHolder);
			}

			//balance
			TaskBalanceItem balanceItem = new TaskBalanceItem();
			balanceItem.setTaskId(taskId);
			// The balance comes from the locally cached HONEY_MONEY_BALANCE preference, not from
			// infos.
			balanceItem.setHoneyCount(PreferenceHelper.getInt("HONEY_MONEY_BALANCE"));

			TaskItemHolder balanceHolder = new TaskItemHolder(103);
			balanceHolder.setBalanceItem(balanceItem);

			taskItems.add(balanceHolder);
			//action
			TaskActionItem actionItem = new TaskActionItem();
			actionItem.setTaskId(taskId);
			// Task id 101 takes its honey count from the newbie reward info, and other ids from
			// the regular reward info. The remain count always comes from the regular one.
			if (taskId == 101L) {
				actionItem.setHoneyCount(infos.getNewbieRewardInfo().getHoneyCount());
			} else {
				actionItem.setHoneyCount(infos.getRewardInfo().getHoneyCount());
			}
			actionItem.setRemainCount(infos.getRewardInfo().getRemainCount());

			TaskItemHolder actionHolder = new TaskItemHolder(104);
			actionHolder.setRewardInfo(actionItem);
			taskItems.add(actionHolder);

		}
		//lists
		if (infos.getTaskList() != null && infos.getTaskList().size() > 0) {
			List<TaskProto.TaskInfo> items = infos.getTaskList();

			TaskItemHolder listHolder;
			for (TaskProto.TaskInfo item : items) {
				TaskEntry entry = new TaskEntry();
				entry.setTaskId(taskId);
				entry.setTask(item);
				listHolder = null;
				// Entry rows are added only for task id 103; for any other id the loop builds
				// entries but adds none.
				if (taskId == 103L) {
					listHolder = new TaskItemHolder(106);
				}
				if (listHolder != null) {
					listHolder.setEntry(entry);
					taskItems.add(listHolder);
				}
			}
		}
		return taskItems;
	}

}
