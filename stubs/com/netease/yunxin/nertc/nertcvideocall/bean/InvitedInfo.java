// Stand-in for the video-call kit's InvitedInfo (com.netease.yunxin.nertc), which no registry serves: an incoming
// call invitation and the text the caller attached.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class InvitedInfo {

    public String attachment;
}
