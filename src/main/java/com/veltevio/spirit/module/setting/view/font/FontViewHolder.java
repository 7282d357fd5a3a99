/*
 * Binds one OCR library entry to a list row and drives its action button. The button's label,
 * colour and enabled state come from comparing the entry with the locally saved library list, and
 * a tap opens a FontDownloadDialog for the bound entry.
 */
package com.veltevio.spirit.module.setting.view.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.setting.orclib.OrcLibInfo;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.proto.model.OcrLibProto;
import com.xxlib.utils.NetworkUtils;
import com.xxlib.utils.ToastUtil;

import java.util.ArrayList;

public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView actionButton;
    private OcrLibProto.OcrLib fontInfo;
    private TextView nameText;

    public FontViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.font_name);
        actionButton = (TextView) itemView.findViewById(R.id.font_btn);
    }

    public void bindFont(OcrLibProto.OcrLib fontInfo) {
        // A null entry leaves the row as it was, including any earlier fontInfo and listener.
        if (fontInfo == null) {
            return;
        }
        this.fontInfo = fontInfo;
        nameText.setText(fontInfo.getName());
        actionButton.setOnClickListener(this);

        boolean canUpdate = false;
        boolean hasDowned = false;
        // The saved list is reloaded on every bind. An entry counts as downloaded when its id is
        // present, and as updatable when the saved copy is older than fontInfo's version.
        ArrayList libInfoList = OrcLibInfo.loadList();
        if (OrcLibInfo.containsId(libInfoList, fontInfo.getId())) {
            hasDowned = true;
            if (OrcLibInfo.containsOlderVersion(libInfoList, fontInfo.getId(), fontInfo.getVersion())) {
                canUpdate = true;
            }
        }

        // Update takes priority over downloaded. Only the downloaded-and-current state disables
        // the button, so taps reach onClick only for download or update.
        if (canUpdate) {
            actionButton.setText(R.string.common_update);
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.common_button_green);
        } else if (hasDowned) {
            actionButton.setText(R.string.common_had_download);
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable.common_button_gray);
        } else {
            actionButton.setText(R.string.common_download);
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.common_button_blue);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.font_btn) {
            // The stats event is reported before the network check, so taps without a connection
            // are counted too; with no network only a toast appears.
            StatsReporter.getInstance().newEvent().put("ocr_lib_name", fontInfo.getName()).report(1315);
            if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                ToastUtil.show(R.string.common_no_net);
                return;
            }
            new FontDownloadDialog(view.getContext(), fontInfo);
        }
    }
}
