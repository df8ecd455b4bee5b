// Stand-in for the outside master library: a file transfer listener that ignores every callback.
package com.nokia.em.bts.rp.master.filetransfer;

public abstract class FileTransferAdapter implements FileTransferListener {

    @Override
    public void onTransferStart(String filename, long size) {
    }

    @Override
    public void onProgressUpdate(String filename, float percent) {
    }

    @Override
    public void onAborted() {
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    @Override
    public void onStageDone(int stageCode) {
    }

    @Override
    public void onErrorMessage(int errorCode, String message) {
    }

    @Override
    public void onMessageReceived(String message) {
    }

    @Override
    public void onMessageQueued(String message) {
    }

    @Override
    public void onFailed(int reason) {
    }

    @Override
    public void onCompleted(String address) {
    }
}
