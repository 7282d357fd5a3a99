/*
 * Renders one Protocol.AppItem as a RecyclerView row. The row shows an icon, a name, a middle line
 * built from score, category and tags, a description, and an action button that is either a
 * disabled "installed" state or an enabled "download" state. bind() stores the item as the
 * button's tag. onClick() reads it back, reports a stats event, and starts an APK download through
 * DownloadManager into OcrPaths.downloadsDir, handing the saved file to AppInstaller when it
 * completes.
 */
package com.veltevio.spirit.module.common.view.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.protocol.model.Protocol;
import com.veltevio.basic_lib.devicecheck.AppInstaller;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.CommonImageView;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FormatUtils;
import com.xxlib.utils.PackageUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.download.DownloadListener;
import com.xxlib.utils.download.DownloadManager;

import java.io.File;

public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private CommonImageView iconView;
    private TextView        nameView;
    private TextView        midDescView;
    private TextView        bottomDescView;
    private TextView        actionButton;

    public AppViewHolder(View itemView) {
        super(itemView);
        // 图标
        iconView = (CommonImageView) itemView.findViewById(R.id.common_holder_icon);
        // 名称
        nameView = (TextView) itemView.findViewById(R.id.common_holder_name);
        // 评分 分类 标签
        midDescView = (TextView) itemView.findViewById(R.id.common_holder_mid_desc);
        // 描述
        bottomDescView = (TextView) itemView.findViewById(R.id.common_holder_bottom_desc);
        // 下载
        actionButton = (TextView) itemView.findViewById(R.id.common_holder_btn);
    }

    public void bind(Protocol.AppItem appChannel) {
        iconView.setImage(appChannel.getSoftData().getIcon().getUrl());
        nameView.setText(appChannel.getSoftData().getBaseInfo().getName());

        // 评分
        float score = appChannel.getSoftData().getScore();
        // The raw score is divided by 10, so a raw 87 displays as 8.7. A result of zero or less
        // counts as no score.
        float realScore = score / 10.0f;

        // 分类
        String subject = FormatUtils.formatCategory(appChannel.getSoftData().getBaseInfo().getFileInfo().getCategory());
        String label = StringUtils.formatLabel(appChannel.getSoftData().getTags());
        // The category is the default when none of the branches below match. For example, with no
        // score and no tags, the line is just the category.
        String midDesc = subject;
        // 评分+分类+标签
        if(realScore > 0 && !TextUtils.isEmpty(subject) && !TextUtils.isEmpty(label)){
            midDesc = String.valueOf(realScore) + " | " + subject + " | " + label;
        }
        // 评分+分类
        else if(realScore > 0 && !TextUtils.isEmpty(subject)){
            midDesc = String.valueOf(realScore) + " | " + subject;
        }
        // 评分+标签
        else if(realScore > 0 && !TextUtils.isEmpty(label)){
            midDesc = String.valueOf(realScore) + " | " + label;
        }
        // 分类+标签
        else if(!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(label)){
            midDesc = subject + " | " + label;
        }
        // 评分
        else if(realScore > 0){
            midDesc = String.valueOf(realScore);
        }
        // 无分类时仅标签
        else if(TextUtils.isEmpty(subject)){
            if(!TextUtils.isEmpty(label)){
                midDesc = label;
            }
            else {
                midDesc = "";
            }
        }

        // An empty middle line hides the view entirely (GONE) rather than leaving a blank gap.
        if(!TextUtils.isEmpty(midDesc)){
            midDescView.setVisibility(View.VISIBLE);
            midDescView.setText(midDesc);
        }
        else {
            midDescView.setVisibility(View.GONE);
        }

        bottomDescView.setText(appChannel.getSoftData().getDescription());

        // The installed check runs on every bind, and both branches set text, background and
        // enabled state, so a recycled holder never keeps another row's button state.
        if(PackageUtils.isInstalled(itemView.getContext(), appChannel.getSoftData().getBaseInfo().getPackageName())){
            actionButton.setText(R.string.common_installed);
            actionButton.setBackgroundResource(R.drawable.common_button_gray);
            actionButton.setEnabled(false);
        }
        else {
            actionButton.setText(R.string.common_download);
            actionButton.setBackgroundResource(R.drawable.common_button_blue);
            actionButton.setEnabled(true);
        }
        actionButton.setOnClickListener(this);
        // The tag carries the bound item to onClick(). Rebinding a recycled holder replaces it.
        actionButton.setTag(appChannel);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.common_holder_btn){
            // The stats event is reported on every button click, before the item is checked.
            StatsReporter.getInstance().report(1313);

            // Any failure while reading the tag or starting the download is only printed, so a
            // click can fail silently.
            try {
                Protocol.AppItem appChannel = (Protocol.AppItem) v.getTag();

                if(appChannel == null){
                    return;
                }

                downloadApp(appChannel);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void downloadApp(Protocol.AppItem appChannel) {
        if(appChannel == null){
            return;
        }

        // Downloads with the app name as the title, its description, the APK MIME type, and a
        // localized failure message. Only completion is acted on, by passing the saved file to the
        // installer.
        DownloadManager.getInstance().download(appChannel.getSoftData().getBaseInfo().getFileInfo().getDownloadUrl(), OcrPaths.downloadsDir, appChannel.getSoftData().getBaseInfo().getName(),
                appChannel.getSoftData().getDescription(), "application/vnd.android.package-archive",
                AppUtils.getContext().getString(R.string.main_text_hint_download_fail), new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress, int speed) {

                    }

                    @Override
                    public void onComplete(String saveFilePath) {
                        AppInstaller.install(AppUtils.getContext(), new File(saveFilePath));
                    }
                });
    }
}
