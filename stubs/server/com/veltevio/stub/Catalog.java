// Stand-in for the back end's content servers (script service 2101, splash ads 2201, banners
// 2202, update check 2301, module lists 2501) and its web and file hosts: what it offers and
// the bytes it serves, with their real md5.
package com.veltevio.stub;

import com.app.protocol.ConfigProtocol;
import com.app.protocol.ScriptDetailProtocol;
import com.game.proto.Protocol;
import com.proto.message.CommonProto;
import com.proto.message.ScriptService;
import com.proto.model.OcrLibProto;
import com.proto.model.ScriptPairProto;
import com.proto.model.ScriptProto;
import com.proto.model.UpdateProto;
import com.protocol.api.ApiProto;
import com.xxlib.utils.VersionUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class Catalog {
    /** The script_id of the app's spirit_config.json. */
    static final int SCRIPT_ID = 1001;
    private static final String[] FONTS = {"中文字库", "英文字库", "数字字库"};
    private static final int ROOT_APPS = 20;

    volatile String latestVersion;
    volatile boolean forcedUpdate;
    volatile boolean scriptForbidden;
    private final Map<String, byte[]> files = new HashMap<>();

    ScriptService.Response script(byte[] data) throws Exception {
        ScriptService.Request request = ScriptService.Request.parseFrom(data);
        ScriptService.Response.Builder response = ScriptService.Response.newBuilder()
                .setResponseType(request.getRequestType());
        String base = StandInServer.baseUrl();
        switch (request.getRequestType()) {
            case 18:
                return response.setConfig(ConfigProtocol.ConfigInfo.newBuilder().setForbidState(scriptForbidden ? 1 : 0)
                        .setTaskEntranceShow(true).setDownloadUrl(base + "/files/assistant.apk")).build();
            case 2:
                if (request.getScriptId() != SCRIPT_ID) {
                    return response.setResultCode(1).build();
                }
                // Unpaid: no valid, trial or run time, no time left.
                ScriptProto.ScriptInfo info = ScriptProto.ScriptInfo.newBuilder()
                        .addResolution(ScriptPairProto.Resolution.newBuilder().setWidth(720).setHeight(1280))
                        .addResolution(ScriptPairProto.Resolution.newBuilder().setWidth(1080).setHeight(1920))
                        .setTouchProductId(SCRIPT_ID).setTitle("示例脚本").setLifeState(0).setIsFree(false)
                        .setShortDesc("自动完成日常任务的示例脚本")
                        .setDeveloperInfo(ScriptProto.DeveloperInfo.newBuilder()
                                .setHeadUrl(base + "/files/img/developer.png").setNickName("示例作者"))
                        .setDeveloperQq("10000").setTouchAssistQqGroup("20000").setVersion("1.0.0")
                        .setAppName("示例游戏").setPkgName("com.veltevio.demo.game1")
                        .setGuideUrl(base + "/web/guide").setBuyUrl(base + "/web/buy?script=" + SCRIPT_ID)
                        .setUpdateTime(System.currentTimeMillis() / 1000).setUpdateContent("首个版本").build();
                return response.setScriptList(ScriptDetailProtocol.ScriptInfoList.newBuilder().setCount(1)
                        .addScript(info)).build();
            case 3:
                ScriptService.FontListResult.Builder fonts = ScriptService.FontListResult.newBuilder();
                int count = request.getCount() > 0 ? request.getCount() : 15;
                for (int i = request.getStart(); i < FONTS.length && fonts.getFontCount() < count; i++) {
                    String path = "/files/ocr/lib" + (i + 1) + ".dat";
                    fonts.addFont(OcrLibProto.OcrLib.newBuilder().setId(i + 1).setName(FONTS[i]).setVersion("1.0")
                            .setDownloadUrl(base + path).setMd5(md5(file(path))).setFileName("lib" + (i + 1) + ".dat"));
                }
                return response.setFontListResult(fonts.setCount(fonts.getFontCount())).build();
            default:
                return response.setResultCode(1).build();
        }
    }

    ApiProto.ApiResponse splash() {
        ApiProto.SplashScreenAd ad = ApiProto.SplashScreenAd.newBuilder().setId("ad1").setName("开屏广告")
                .setValidSeconds(86400).setMaxShowTimes(3)
                .setImage(ApiProto.Image.newBuilder().setUrl(StandInServer.baseUrl() + "/files/img/ad1.png"))
                .setDuration(3).setShowSkipButton(1).setAdClickControl(2).setBannerId(1).setUrl("")
                .setTitle("示例活动").build();
        return ApiProto.ApiResponse.newBuilder().setSplashScreenRes(ApiProto.SplashScreenRes.newBuilder()
                .setPullInterval(3600).addSplashScreenAdList(ad)).build();
    }

    com.protocol.message.Protocol.BannerDetailResponse banner(byte[] data) throws Exception {
        int id = com.protocol.message.Protocol.BannerDetailRequest.parseFrom(data).getBannerId();
        com.protocol.message.Protocol.BannerDetailResponse.Builder response =
                com.protocol.message.Protocol.BannerDetailResponse.newBuilder();
        if (id != 1) {
            return response.setResult(1).build();
        }
        return response.setResult(0).setBanner(bannerInfo(id)).build();
    }

    Protocol.Banner bannerInfo(int id) {
        String base = StandInServer.baseUrl();
        return Protocol.Banner.newBuilder().setDataType(Protocol.BannerDataType.BDT_WEB).setBannerId(id)
                .setTitle("示例活动").setUrl(base + "/web/banner" + id).setImage(base + "/files/img/banner" + id + ".png")
                .build();
    }

    UpdateProto.UpdateResponse update(byte[] data) throws Exception {
        CommonProto.AppInfo app = UpdateProto.CheckUpdateRequest.parseFrom(data).getAppInfo();
        String latest = latestVersion != null ? latestVersion : app.getVersionName();
        UpdateProto.UpdateResponse.Builder response = UpdateProto.UpdateResponse.newBuilder().setAppId(app.getAppId());
        if (VersionUtils.compareVersion(app.getVersionName(), latest) >= 0) {
            return response.setUpdateControl(UpdateProto.UpdateControl.newBuilder().setValue(0)).build();
        }
        String path = "/files/update.apk";
        return response.setUpdateControl(UpdateProto.UpdateControl.newBuilder().setValue(forcedUpdate ? 103 : 101)).setVersion(latest)
                .setDescription("新版本 " + latest + "：修复已知问题")
                .setInstallInfo(UpdateProto.InstallInfo.newBuilder().setChecksum(md5(file(path)))
                        .setInstallUrl(StandInServer.baseUrl() + path).setFileName("spirit-" + latest + ".apk"))
                .build();
    }

    /**
     * Module 1 is the root tool list, paged by start_id and count; other modules have nothing.
     */
    com.proto.message.Protocol.ModuleDataListResponse modules(com.proto.message.Protocol.ModuleDataListRequest request) {
        com.proto.message.Protocol.ModuleDataListResponse.Builder response =
                com.proto.message.Protocol.ModuleDataListResponse.newBuilder();
        if (request.getModuleId() != 1) {
            return response.build();
        }
        String base = StandInServer.baseUrl();
        for (int i = request.getStartId(); i < ROOT_APPS && i < request.getStartId() + request.getCount(); i++) {
            String name = "root" + (i + 1);
            response.addData(com.protocol.model.Protocol.AppItem.newBuilder().setSoftData(
                    com.protocol.model.Protocol.SoftData.newBuilder()
                            .setIcon(com.protocol.model.Protocol.Image.newBuilder().setUrl(base + "/files/img/" + name + ".png"))
                            .setBaseInfo(com.protocol.model.Protocol.BaseInfo.newBuilder().setName("Root工具" + (i + 1))
                                    .setPackageName("com.veltevio.demo." + name)
                                    .setFileInfo(com.protocol.model.Protocol.FileInfo.newBuilder().setCategory(1)
                                            .setDownloadUrl(base + "/files/apk/" + name + ".apk")))
                            .setScore(4).setTags("root").setDescription("一键获取Root权限的示例工具")));
        }
        return response.build();
    }

    /**
     * A small page for /web/<name>; the buy page shows the script unpaid and sells nothing.
     */
    String page(String name) {
        String body;
        if (name.equals("buy")) {
            body = "<h1>购买脚本</h1><p>状态：未付费</p><p>支付暂未开通。</p>";
        } else {
            body = "<h1>" + name + "</h1><p>示例页面。</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * The bytes served under a path: a solid PNG for .png, else bytes drawn from the path.
     */
    synchronized byte[] file(String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            Random random = new Random(path.hashCode());
            if (path.endsWith(".png")) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)).getRGB();
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                bytes = out.toByteArray();
            } else {
                bytes = new byte[1024 + random.nextInt(4096)];
                random.nextBytes(bytes);
            }
            files.put(path, bytes);
        }
        return bytes;
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
