// Stand-in for the outside master library: callbacks of a file transfer to a base station.
package com.nokia.em.bts.rp.master.filetransfer;

public interface FileTransferListener {

    void onTransferStart(String filename, long size);

    void onProgressUpdate(String filename, float percent);

    void onAborted();

    void onErrorCode(int errorCode);

    void onStageDone(int stageCode);

    void onErrorMessage(int errorCode, String message);

    void onMessageReceived(String message);

    void onMessageQueued(String message);

    void onFailed(int reason);

    void onCompleted(String address);
}
