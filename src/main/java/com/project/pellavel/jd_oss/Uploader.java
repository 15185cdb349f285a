/*
 * Uploads local files to one bucket and key through an S3 TransferUtility and sends each upload's
 * status to an optional UploadCallback as a map built by Util.fillMap. init must run first,
 * because every other method uses the transfer utility, the util helper and the two lists that
 * init creates. The observers list and transferRecordMaps are kept side by side and matched by
 * transfer id. beginUpload adds to both lists, delete and deleteAll remove entries, and resumeAll
 * rebuilds both from the records the transfer utility has stored. UploadListener events look up
 * both entries by id and refresh the map before it is passed to the callback.
 */
package com.project.pellavel.jd_oss;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Uploader {
    private static final String TAG = "JDOSSUPLOAD";
    private Util util;
    private TransferUtility transferUtility;
    private String bucketName;
    private String key;
    private Integer uid;
    /**
     * May stay null, in which case callBack drops every map.
     */
    private UploadCallback uploadCallback;
    // state list
    private ArrayList<HashMap<String, Object>> transferRecordMaps;
    /**
     * Transfers this instance tracks; updateList reports an event only when the observer with that
     * id is here and its map is also in transferRecordMaps.
     */
    private List<TransferObserver> observers;
    /**
     * One field shared by every listener of this instance, not kept per id, so an error on one
     * upload also appears in later updates of other tracked uploads.
     */
    private String errorMessage;

    /**
     * Builds the S3 client and transfer utility through a new Util and starts with empty lists.
     * key becomes the object key for every later beginUpload call, so successive uploads on one
     * instance write to the same key.
     */
    void init(Context context, String accessKey, String secretKey, String bucketName, String endPoint, Integer uid,
            String sessionToken, String key) {
        util = new Util();
        // Util keeps its own references to the client and utility it builds; this class only uses
        // the returned TransferUtility.
        transferUtility = util.getTransferUtility(context, accessKey, secretKey, bucketName, endPoint, sessionToken);
        transferRecordMaps = new ArrayList<HashMap<String, Object>>();
        observers = new ArrayList<TransferObserver>();
        this.bucketName = bucketName;
        this.uid = uid;
        this.key = key;
    }

    void setCallBack(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * Replaces observers with every upload record the transfer utility holds, not just those
     * started here, and rebuilds one state map per record with checked false. Only uploads that
     * are waiting, waiting for network or in progress get a listener, so finished, paused, failed
     * or canceled records stay listed but send no updates. One listener instance is shared, which
     * works because it keeps no state of its own.
     */
    private void initData() {

        transferRecordMaps.clear();
        observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        TransferListener listener = new UploadListener();

        for (TransferObserver observer : observers) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            util.fillMap(map, observer, false, null);
            transferRecordMaps.add(map);

            // Resume upload
            if (TransferState.WAITING.equals(observer.getState()) || TransferState.WAITING_FOR_NETWORK.equals(observer.getState()) || TransferState.IN_PROGRESS.equals(observer.getState())) {
                observer.setTransferListener(listener);
            }
        }
    }

    /**
     * A null path returns with no callback. Otherwise the upload is queued and a listener is
     * attached. The first state map, with checked false and no error message, is then stored and
     * sent to the callback at once, before any listener event arrives.
     */
    protected void beginUpload(String filePath) {

        if (filePath == null) {
            // Can't do anything without the file.
            return;
        }

        // This is a JVM-wide system property, so it affects every S3 client in the process, not
        // only this upload.
        System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "false");
        errorMessage = null;
        File file = new File(filePath);
        TransferObserver observer = transferUtility.upload(bucketName, key, file);
        Log.d(TAG, observer.getBucket() + "  " + observer.getKey() + "  " + observer.getState());

        observer.setTransferListener(new UploadListener());
        HashMap<String, Object> stateMap = new HashMap<String, Object>();
        util.fillMap(stateMap, observer, false, null);
        transferRecordMaps.add(stateMap);
        // The observer and its map go into both lists so that updateList can match later events by
        // this observer's id.
        observers.add(observer);
        callBack(stateMap);

    }

    private void callBack(HashMap<String, Object> stateMap) {
        if (uploadCallback != null) {
            uploadCallback.uploadFile(stateMap);
        }
    }

    /**
     * Both lists keep their entries, so a later resume(id) can find the observer again.
     */
    protected void pause(int id) {
        transferUtility.pause(id);
    }

    /**
     * Attaches a fresh listener to the first tracked observer with this id. If the id is not in
     * observers, the upload still resumes but no updates reach the callback.
     */
    protected void resume(int id) {
        transferUtility.resume(id);
        for (TransferObserver observer : observers) {
            if (observer.getId() == id) {
                observer.setTransferListener(new UploadListener());
                break;
            }
        }
    }

    /**
     * The entries stay in both lists until delete or deleteAll removes them.
     */
    protected void cancel(int id) {
        transferUtility.cancel(id);
    }

    /**
     * Deletes the stored transfer record, then removes the first matching observer and the first
     * matching state map. An id found in neither list only drops the record. The cast relies on
     * fillMap having stored id as an Integer.
     */
    protected void delete(int id) {
        transferUtility.deleteTransferRecord(id);
        TransferObserver observer = null;
        for (TransferObserver item : observers) {
            if (item.getId() == id) {
                observer = item;
                break;
            }
        }
        if (observer != null) {
            observers.remove(observer);
        }
        HashMap<String, Object> state2Remove = null;
        for (HashMap<String, Object> item : transferRecordMaps) {
            if (id == ((Integer) item.get("id")).intValue()) {
                state2Remove = item;
                break;
            }
        }
        if (state2Remove != null) {
            transferRecordMaps.remove(state2Remove);
        }
    }

    /**
     * Pauses every upload record held by the transfer utility, including ones this instance does
     * not track.
     */
    void pauseAll() {
        transferUtility.pauseAllWithType(TransferType.UPLOAD);
    }

    /**
     * Makes no resume call on the transfer utility. It only reloads records through initData,
     * which reattaches listeners to uploads that are still waiting or in progress.
     */
    void resumeAll() {
        initData();
    }

    /**
     * Cancels all upload records of the transfer utility and leaves both lists as they are.
     */
    void cancelAll() {
        transferUtility.cancelAllWithType(TransferType.UPLOAD);
    }

    /**
     * Deletes records only for observers in the list, which after resumeAll means every stored
     * upload record, then empties both lists.
     */
    protected void deleteAll() {
        for(TransferObserver observer : observers){
            transferUtility.deleteTransferRecord(observer.getId());
        }
        observers.clear();
        transferRecordMaps.clear();
    }

    /**
     * Cancel runs first, so the uploads are stopped before deleteAll removes their records. util
     * is dropped afterwards, so the instance needs init again before reuse.
     */
    void dispose() {
        cancelAll();
        deleteAll();
        util = null;
    }

    /**
     * Receives the same map object that stays in transferRecordMaps, and later updates rewrite it
     * in place, so a receiver that keeps the map sees later changes.
     */
    public interface UploadCallback {
        void uploadFile(HashMap<String, Object> map);
    }

    /*
     * A TransferListener class that can listen to a upload task
     * and be notified when the status changes.
     */
    private class UploadListener implements TransferListener {

        // Simply updates the UI list when notified.
        @Override
        public void onError(int id, Exception e) {
            // S3 service errors pass their error code and HTTP status to messageText. Any other
            // exception passes its message as the code with status 500, which gives the default
            // text unless the message equals one of the listed codes.
            if (e instanceof AmazonS3Exception) {
                AmazonS3Exception exception = (AmazonS3Exception) e;
                // The message is kept in a field, so later progress and state updates carry the
                // last error until another error replaces it or a new upload begins.
                errorMessage = util.messageText(exception.getErrorCode(), exception.getStatusCode());
            } else {
                errorMessage = util.messageText(e.getMessage(), 500);
            }
            Log.e(TAG, "Error during upload: " + id, e);
            updateList(id, errorMessage);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // The byte counts are only logged; updateList reads them again from the observer.
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, bytesTotal, bytesCurrent));
            updateList(id, errorMessage);
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "onStateChanged: " + id + ", " + newState.name());
            updateList(id, errorMessage);
        }
    }

    /**
     * Finds the first observer and the first state map with this id. Only when both exist is the
     * map refilled with checked true and the given error, then passed to the callback, so events
     * for deleted or never-tracked ids are ignored.
     */
    private void updateList(int id, String errorMessage) {

        TransferObserver observer = null;
        for (TransferObserver item : observers) {
            if (item.getId() == id) {
                observer = item;
                break;
            }
        }
        HashMap<String, Object> stateMap = null;
        for (HashMap<String, Object> item : transferRecordMaps) {
            if (id == ((Integer) item.get("id")).intValue()) {
                stateMap = item;
                break;
            }
        }
        if (observer != null && stateMap != null) {
            util.fillMap(stateMap, observer, true, errorMessage);
            callBack(stateMap);
        }
    }

}
