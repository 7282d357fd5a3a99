/*
 * Fills a description block for a task. The title is picked by task id: 103 gets the game-trial
 * title and 104 gets the charge-task title. The content is the item's text.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.task.model.TaskTextItem;
import com.xxlib.utils.AppUtils;

public class GameTrialDescriptionHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView contentText;

    public GameTrialDescriptionHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.task_game_trial_description_title);
        contentText = (TextView) itemView.findViewById(R.id.task_game_trial_description_content);
    }

    public void bind(TaskTextItem taskTextItem) {
        // An item without text leaves both views unchanged.
        if (taskTextItem == null || taskTextItem.getText() == null) {
            return;
        }

        // For ids other than 103 and 104, the title keeps whatever text it already had.
        if (taskTextItem.getTaskId() == 103L) {
            titleText.setText(AppUtils.getContext().getString(R.string
                    .task_game_description_title_of_game_trial));
        } else if (taskTextItem.getTaskId() == 104L) {
            titleText.setText(AppUtils.getContext().getString(R.string
                    .task_game_description_title_of_charge_task));
        }

        contentText.setText(taskTextItem.getText());
    }
}
