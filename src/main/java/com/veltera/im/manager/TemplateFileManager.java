/*
 * Keeps HTML templates under the app's files directory and refreshes them from the server.
 * getTemplateInfo asks the server for the current template version and URL. When CommonUtil judges
 * that version higher, it calls downloadTemplate, which stores the archive as Template.zip and
 * unpacks it into the same directory. getTemplatePath turns a template type into a file URL for
 * that type's index.html. TempEntity carries the version and URL, parsed either from the server's
 * JSON or from a JSON file by getInstanceFromFile.
 */
package com.veltera.im.manager;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class TemplateFileManager {
    private static final String TAG = "TemplateFileManager";

    /**
     * Resolved once when the class loads, so the application instance must exist before any member
     * is used; the trailing separator lets names be appended directly.
     */
    private static String TEMPLATE_DIR = ImApplication.getInstance().getFilesDir()
            + File.separator + "Template" + File.separator;

    public static String getTemplatePath(String type) {
        StringBuffer url = new StringBuffer();
        url.append("file://");
        url.append(TEMPLATE_DIR);
        url.append(type);
        url.append(File.separator);
        url.append("index.html");
        return url.toString();
    }

    public void getTemplateInfo() {
        ResultData result = APIHttp.get(APIUrls.URL_POST_TEMPLATE_INFO);
        if (ResultManager.isOk(result)) {
            try {
                JSONObject json = new JSONObject(result.getData().toString());
                TempEntity temp = TempEntity.getInstanceFromJson(json);
                if (CommonUtil.isHigherVersion(temp.version, new String())) {
                    downloadTemplate(temp.url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static void refreshTemplate() {
    }

    /**
     * Returns an empty ResultData when everything succeeds, or a failure result with a fixed
     * message if any step of the download, write or unzip throws; entries already extracted stay
     * on disk.
     */
    private static ResultData downloadTemplate(String uri) {
        ResultData result = new ResultData();
        InputStream is = null;
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setUseCaches(false);

            is = conn.getInputStream();
            //在模板目录下创建zip文件，已存在则先删除
            File dstF = new File(TEMPLATE_DIR + "Template.zip");
            File dstP = dstF.getParentFile();
            if (!dstP.exists()) {
                if (!dstP.mkdirs()) {
                    throw new Exception("template file cant create");
                }
            }
            // Any existing archive is deleted and recreated, so the new download replaces it.
            if (!dstF.exists()) {
                dstF.createNewFile();
            } else {
                dstF.delete();
                dstF.createNewFile();
            }
            fos = new FileOutputStream(dstF);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // The stream is flushed before the same file is reopened for reading, so the unzip
            // sees every downloaded byte.
            fos.flush();

            //解压文件到指定目录
            ZipEntry entry;
            zis = null;

            byte[] data = new byte[1024];
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(dstF)));
            // The trailing separator keeps a sibling such as "Template2" from passing the prefix
            // test below.
            String templateRoot = new File(TEMPLATE_DIR).getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null) {
                File tempF = new File(TEMPLATE_DIR + entry.getName());
                //跳过解压路径超出模板目录的条目
                if (!tempF.getCanonicalPath().startsWith(templateRoot)) {
                    zis.closeEntry();
                    continue;
                }
                // A directory entry only creates its folder; the files inside it come as entries
                // of their own.
                if (entry.isDirectory()) {
                    if (!tempF.mkdirs()) {
                    }
                    continue;
                }
                //判断输出目录是否存在
                File tempP = tempF.getParentFile();
                // Parents are created here because a zip may list a file before its directory
                // entry, or without one.
                if (!tempP.exists()) {
                    if (!tempP.mkdirs()) {
                    }
                }
                if (!tempF.exists()) {
                    tempF.createNewFile();
                } else {
                    tempF.delete();
                    tempF.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(tempF);
                int count;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry before closeEntry moves on.
                while ((count = zis.read(data)) > 0) {
                    fileWriter.write(data, 0, count);
                }
                fileWriter.close();
                zis.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ResultManager.createFailData("download or unzip file error");
        } finally {
            // Each stream is closed only if it was opened, since a failure can happen before any
            // of them is assigned.
            try {
                if (null != is) {
                    is.close();
                }
                if (null != fos) {
                    fos.close();
                }
                if (null != zis) {
                    zis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the whole file into one string with line breaks dropped and parses it as JSON; a
     * missing file or unparsable content returns a TempEntity that keeps its initial field values.
     */
    private static TempEntity getInstanceFromFile(File file) {
        TempEntity temp = new TempEntity();
        if (file.exists()) {
            FileReader reader = null;
            BufferedReader bufferReader = null;
            try {
                reader = new FileReader(file);
                bufferReader = new BufferedReader(reader);

                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = bufferReader.readLine()) != null) {
                    result.append(line);
                }
                JSONObject json = new JSONObject(result.toString());
                temp = TempEntity.getInstanceFromJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != bufferReader) {
                        bufferReader.close();
                    }
                    if (null != reader) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return temp;
    }

    private static class TempEntity {
        public String version = new String();
        public String url = new String();

        /**
         * optString yields an empty string for an absent key, so a reply without version or url
         * still produces an entity instead of throwing.
         */
        private static TempEntity getInstanceFromJson(JSONObject json) {
            TempEntity temp = new TempEntity();
            temp.version = json.optString("version");
            temp.url = json.optString("url");
            return temp;
        }
    }
}
