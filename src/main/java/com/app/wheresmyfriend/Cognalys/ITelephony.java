package com.app.wheresmyfriend.Cognalys;

/**
 * Call control operations: ending, answering and silencing a ringing call.
 */
interface ITelephony {
    /**
     * Returns a flag; the interface itself gives it no defined meaning.
     */
    public boolean endCall();

    public void answerRingingCall();

    public void silenceRinger();
}
