/*
 * Declares starting and stopping two-way talk and sending a text message to the device.
 */
package com.melbetra.forest.biz;

import com.symetia.common.STResponseData;

public interface IMarkBiz extends IBaseBiz{

    int openTalk(boolean bVoice);

    int closeTalk();

    STResponseData sendSMSToDevice(String smsContent);

}
