/*
 * Keeps a local JSON list of OCR library records, each with an id, name, version, md5, download
 * URL and preName, in OcrPaths.OCR_INFO_FILE under the key orc_lib_list. Every change is a
 * read-modify-write: loadList parses the whole file, the list is edited in memory, and saveList
 * replaces the file. updateFromProto upserts by id and removeEntry deletes by id. The two contains
 * helpers check an already loaded list for an id, or for an id whose stored version compares
 * lower.
 */
package com.veltevio.spirit.module.setting.orclib;

import com.veltevio.spirit.config.OcrPaths;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.VersionUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.proto.model.OcrLibProto;

public class OrcLibInfo {

    private int libId;
    private String version;
    private String name;
    private String md5;
    private String downloadUrl;
    private String preName;

    public int getLibId() {
        return libId;
    }

    public OrcLibInfo setLibId(int libId) {
        this.libId = libId;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public OrcLibInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getName() {
        return name;
    }

    public OrcLibInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public OrcLibInfo setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public OrcLibInfo setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getPreName() {
        return preName;
    }

    public OrcLibInfo setPreName(String preName) {
        this.preName = preName;
        return this;
    }

    /**
     * Returns an empty list when the file is missing or when the whole file fails to parse, for
     * example if the orc_lib_list key is absent. An entry that lacks a key or is not an object is
     * skipped alone, so the list can be shorter than the JSON array.
     */
    public static ArrayList loadList(){
        if (FileUtils.exists(OcrPaths.OCR_INFO_FILE)){
            try {
                ArrayList<OrcLibInfo> list = new ArrayList<>();
                String content = FileUtils.readFile(OcrPaths.OCR_INFO_FILE,"utf-8").toString();
                JSONObject object = new JSONObject(content);
                JSONArray array = object.getJSONArray("orc_lib_list");
                for (int i = 0; i < array.length(); i++){
                    try {
                        OrcLibInfo temp = new OrcLibInfo();
                        JSONObject entry = (JSONObject)array.get(i);
                        temp.setLibId(entry.getInt("id"));
                        temp.setName(entry.getString("name"));
                        temp.setVersion(entry.getString("version"));
                        temp.setDownloadUrl(entry.getString("downloadUrl"));
                        temp.setMd5(entry.getString("md5"));
                        temp.setPreName(entry.getString("pre_name"));
                        list.add(temp);
                    }catch (Exception e){
                        // malformed entries are skipped
                    }
                }

                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList();
            }
        }
        return new ArrayList();
    }

    /**
     * The proto's fileName is stored as preName. The loop does not stop at the first match, so if
     * the file holds several records with the same id, all of them get the new values. A new
     * record is appended only when no id matched.
     */
    public static void updateFromProto(OcrLibProto.OcrLib proto){
        ArrayList<OrcLibInfo> list = loadList();
        boolean hasEntry = false;
        //如果已经存在直接更新
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getLibId() == proto.getId()){
                hasEntry = true;
                list.get(i).setMd5(proto.getMd5())
                        .setDownloadUrl(proto.getDownloadUrl())
                        .setVersion(proto.getVersion())
                        .setName(proto.getName())
                        .setPreName(proto.getFileName());

            }
        }

        if (!hasEntry){
            list.add(new OrcLibInfo().setLibId(proto.getId())
                    .setName(proto.getName())
                    .setVersion(proto.getVersion())
                    .setDownloadUrl(proto.getDownloadUrl())
                    .setMd5(proto.getMd5())
                    .setPreName(proto.getFileName()));
        }

        saveList(list);
    }

    /**
     * The old file is deleted before the new content is written. An entry whose put throws is left
     * out of the array, and the remaining entries are still saved.
     */
    public static void saveList(ArrayList list){
        FileUtils.deleteFile(OcrPaths.OCR_INFO_FILE);
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++){
            try {
                JSONObject entry = new JSONObject();
                entry.put("id", ((OrcLibInfo)list.get(i)).getLibId());
                entry.put("name", ((OrcLibInfo)list.get(i)).getName());
                entry.put("version", ((OrcLibInfo)list.get(i)).getVersion());
                entry.put("downloadUrl", ((OrcLibInfo)list.get(i)).getDownloadUrl());
                entry.put("md5", ((OrcLibInfo)list.get(i)).getMd5());
                entry.put("pre_name", ((OrcLibInfo)list.get(i)).getPreName());
                array.put(entry);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            object.put("orc_lib_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileUtils.writeString(object.toString(), new File(OcrPaths.OCR_INFO_FILE),"utf-8");
    }

    /**
     * Scans the whole list without stopping early; true when any entry has libId.
     */
    public static boolean containsId(ArrayList<OrcLibInfo> list, int libId){
        boolean has = false;
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getLibId() == libId){
                has = true;
            }
        }
        return has;
    }

    /**
     * True when some entry with libId gives exactly -1 from VersionUtils.compareVersion(stored,
     * newVersion); any other result, including other negative values, does not count.
     */
    public static boolean containsOlderVersion(ArrayList<OrcLibInfo> list, int libId, String newVersion){
        boolean has = false;
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getLibId() == libId &&
                    VersionUtils.compareVersion(list.get(i).getVersion(), newVersion) == -1){
                has = true;
            }
        }
        return has;
    }

    /**
     * Matches on libId only and removes just the first match, so duplicate ids leave later copies
     * in place. The list is saved back even when nothing matched, which rewrites the file from
     * what loadList parsed.
     */
    public static void removeEntry(OrcLibInfo info){
        ArrayList<OrcLibInfo> list = loadList();
        int index = -1;
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getLibId() == info.getLibId()){
                index = i;
                break;
            }
        }

        if (index >= 0){
            list.remove(index);
        }
        saveList(list);
    }
}
