package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;

class ResetSingle$1 implements ScenarioListener {
    final ResetSingle owner;
    private final OperationResult result;
    private static final String[] lookupStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode("") };

    // strings are stored masked with a repeating five-value XOR pattern
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    ResetSingle$1(final ResetSingle outer, final OperationResult result) {
        owner = outer;
        this.result = result;
    }
    public void onCompleted() {
        AppLog.debug(
                new StringBuilder(lookupStrings[2]).append(
                        owner.targetName).toString());
        synchronized (this) {
            owner.waiting = false;
            this.notify();
        }

    }

    public void onFailed(int errorCode) {
        AppLog.error(new StringBuilder(lookupStrings[0])
                .append(owner.targetName).toString());
        result.setSuccess(false);
        result.setErrorCode(69);
        owner.rollback = false;
        synchronized (this) {
            owner.waiting = false;
            this.notify();
        }
    }


    public void onStatus(int progressPercentage) {
        if (progressPercentage == 53) {
            AppLog.debug(new StringBuilder(lookupStrings[1])
                    .append(owner.targetName).toString());
            owner.rollback = false;
            synchronized (this) {
                owner.waiting = false;
                this.notify();
            }
        }
    }

    public void onError(int error_id) {
        AppLog.error(new StringBuilder(lookupStrings[3])
                .append(owner.targetName).toString());
        result.setSuccess(false);
        result.setErrorCode(69);
        owner.rollback = false;
        synchronized (this) {
            owner.waiting = false;
            this.notify();
        }

    }
}
