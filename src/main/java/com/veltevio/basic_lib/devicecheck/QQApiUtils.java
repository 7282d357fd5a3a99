package com.veltevio.basic_lib.devicecheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xxlib.utils.AppUtils;
import com.xxlib.utils.PackageUtils;
import com.xxlib.utils.LogUtils.Logger;

import java.util.HashSet;
import java.util.Set;

public class QQApiUtils {

    /**
     * Any one of these package names counts as QQ being installed.
     */
    private static final Set<String> QQ_PACKAGES = new HashSet<>();

    static {
        QQ_PACKAGES.add("com.tencent.mobileqq");
        QQ_PACKAGES.add("com.tencent.mobileqqi");
        QQ_PACKAGES.add("com.tencent.minihd.qq");
        QQ_PACKAGES.add("com.tencent.qqlite");
    }

    /**
     * 通过检测是否存在 QQ 相关包名，判断手机是否有安装 QQ 应用
     *
     * @return true（已安装QQ）；false（未安装QQ）
     */
    public static boolean isQQInstalled(Context context) {
        for (String pkg : QQ_PACKAGES) {
            if (PackageUtils.isInstalled(context, pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 打开 QQ 聊天窗口
     *
     * @param qq QQ 号码
     */
    public static boolean openChat(Context context, String qq) {
        try {
            // A null qq throws inside the try and yields false.
            String url = String.format("mqqwpa://im/chat?chat_type=%s&uin=%s", "wpa", qq.trim());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started from AppUtils.getContext() rather than the argument, so NEW_TASK is always
            // set.
            AppUtils.getContext().startActivity(intent);

            // true only means startActivity did not throw; with no handler for the scheme it
            // throws and false is returned.
            return true;
        } catch (Exception e) {
            Logger.error("QQAPIUtils", e.getMessage());
        }

        return false;
    }

    /**
     * 打开 QQ 群名片窗口
     *
     * @param groupUin QQ 群号
     */
    public static boolean openGroupCard(Context context, String groupUin) {
        try {
            String url = String.format("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=%s&card_type=group&source=qrcode", groupUin.trim());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
