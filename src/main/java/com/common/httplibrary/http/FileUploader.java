/*
 * Uploads a RequestParam's files through HttpSender.doPost and compresses image files first on an
 * AsyncTask. The constructor takes from the params' file map the existing regular files whose path
 * ends in .jpg, .png or .jpeg. upload then checks the file count, compresses those images and puts
 * the compressed files back into the params under the same keys. It checks the total size and only
 * then posts. Each refusal and each final result reaches the listener through onFileUploaded.
 */
package com.common.httplibrary.http;

import android.os.AsyncTask;

import com.common.httplibrary.listener.FileUploadListener;
import com.common.httplibrary.listener.SimpleHttpLoadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FileUploader {

    /** 附件总大小限制，默认5M */
    private static int MAX_FILE_SIZE = 5 * 1024 * 1024;
    /** 文件单次最多上传5个 */
    private static int MAX_FILE_COUNT = 5;

    private FileUploadListener mListener;
    private RequestParam mRequestParams;
    private Map<String, File> mFileMap = new HashMap<String, File>();

    public FileUploader(RequestParam params) {
        if (params != null) {
            this.mRequestParams = params;
            HashMap<String, File> fileMap = params.getFileMap();
            Set<Map.Entry<String, File>> fileSets = fileMap.entrySet();
            for (Map.Entry<String, File> entry : fileSets) {
                File file = entry.getValue();
                // The suffix match is case-sensitive. "IMG.JPG" is not compressed, but it is still
                // sent because it stays in the params.
                if (file.exists() && file.isFile() && isPhoto(file.getAbsolutePath())) {
                    mFileMap.put(entry.getKey(), file);
                }
            }
        }
    }

    public void upload(FileUploadListener listener) {
        this.mListener = listener;
        // The count uses the whole params file map, not only the filtered images. With the default
        // limit, six files are refused here before any compression.
        if (mRequestParams.getFileMap().size() > MAX_FILE_COUNT) {
            String content = "抱歉,附件不能超过%d个";
            mListener.onFileUploaded(false, String.format(Locale.getDefault(), content, MAX_FILE_COUNT));
        } else if (mFileMap != null && mFileMap.size() > 0) {
            new CompressPhotoTask(mFileMap).execute();
        } else {
            // With no images to compress, the params are posted as they are.
            sendRequest();
        }
    }

    private void sendRequest() {
        // Forwards the HTTP callbacks to the upload listener, mapping success and failure onto
        // onFileUploaded.
        HttpSender.doPost(mRequestParams, new SimpleHttpLoadListener() {

            @Override
            public void onStart() {
                mListener.onFilePreUpload();
            }

            @Override
            public void loading(int count, long current, long total) {
                mListener.onFileUploading(count, current, total);
            }

            @Override
            public void onSuccess(String serverResponse) {
                mListener.onFileUploaded(true, serverResponse);
            }

            @Override
            public void onFailure(IOException e) {
                mListener.onFileUploaded(false, e.getMessage());
            }
        });
    }

    private boolean isPhoto(String imgUri) {
        return imgUri.endsWith(".jpg") || imgUri.endsWith(".png") || imgUri.endsWith(".jpeg");
    }

    public void setMaxSize(int size) {
        FileUploader.MAX_FILE_SIZE = size;
    }

    public void setMaxCount(int count) {
        FileUploader.MAX_FILE_COUNT = count;
    }

    /**
     * 压缩图片的异步线程
     */
    private class CompressPhotoTask extends AsyncTask<Void, String, Map<String, File>> {
        Map<String, File> mFileMap = new HashMap<String, File>();

        public CompressPhotoTask(Map<String, File> photoList) {
            this.mFileMap = photoList;
        }

        @Override
        protected void onPreExecute() {
            mListener.onPhotoPreCompress();
        }

        @Override
        protected Map<String, File> doInBackground(Void... params) {
            // Runs off the main thread and writes the compressed files under the cache path that
            // the listener supplies.
            return PictureManageUtil.compressFiles(mFileMap, mListener.getPhotoCachePath());
        }

        @Override
        protected void onPostExecute(Map<String, File> compressedMap) {
            if (compressedMap == null || compressedMap.size() == 0) {
                mListener.onFileUploaded(false, "图片压缩失败,请检查图片是否正确");
            } else {
                // Each input photo should produce one compressed entry. For example, 3 photos and
                // 2 results give errorCount 1, and the upload is refused.
                int errorCount = mFileMap.size() - compressedMap.size();
                if (errorCount > 0) {
                    String text = "有%d张图片压缩失败,请检查图片是否正确";
                    mListener.onFileUploaded(false, String.format(Locale.getDefault(), text, errorCount));
                } else {
                    // 将压缩后的文件重新放入到参数中
                    HashMap<String, File> paramsFileMap = mRequestParams.getFileMap();
                    Set<Map.Entry<String, File>> fileSets = compressedMap.entrySet();
                    for (Map.Entry<String, File> fileSet : fileSets) {
                        // Entries with the same keys overwrite the original files, so the request
                        // sends the compressed versions.
                        paramsFileMap.put(fileSet.getKey(), fileSet.getValue());
                    }

                    // Sums the length of every file in the params, including non-image files that
                    // were not compressed. Entries that are null or no longer exist are skipped.
                    int totalFileSize = 0;
                    Set<Map.Entry<String, File>> entrySet = paramsFileMap.entrySet();
                    for (Map.Entry<String, File> entry : entrySet) {
                        File file = entry.getValue();
                        if (file != null && file.exists() && file.isFile()) {
                            totalFileSize += file.length();
                        }
                    }
                    if (totalFileSize > MAX_FILE_SIZE) {
                        String content = "抱歉,附件不能超过%dM";
                        // Shows the limit in whole megabytes: 5242880 / 1024 / 1024 = 5.
                        mListener.onFileUploaded(false, String.format(Locale.getDefault(), content, MAX_FILE_SIZE / 1024 / 1024));
                    } else {
                        sendRequest();
                    }
                }
            }
        }

    }

}
