/*
 * Models a vehicle-group response for Gson, whose @SerializedName annotations map upper-case
 * message keys such as MSGTYPE and GROUPLIST onto camel-case fields. The outer object holds the
 * message type, the transaction number and a Param block. Param holds an error code and a list of
 * GroupList entries, and each entry gives a group's type, id, parent id and name. Only the outer
 * fields have setters; the nested values are read-only once parsed.
 */
package com.melbetra.forest.monitor.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CargroupBean {
    @SerializedName("MSGTYPE")
    private int msgType;

    @SerializedName("TRANSNO")
    private int transNo;

    @SerializedName("PARAM")
    private Param param;

    // Getters and Setters

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int t) {
        this.msgType = t;
    }

    public int getTransNo() {
        return transNo;
    }

    public void setTransNo(int transNo) {
        this.transNo = transNo;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {
        @SerializedName("ERRORCODE")
        private int errorCode;

        /**
         * Gson leaves this null when GROUPLIST is absent, so callers should check it before
         * iterating.
         */
        @SerializedName("GROUPLIST")
        private List<GroupList> groupList;

        public int getErrorCode() {
            return errorCode;
        }

        public List<GroupList> getGroupList() {
            return groupList;
        }

        @Override
        public String toString() {
            return "Param [ERRORCODE=" + errorCode + ", GROUPLIST=" + groupList + "]";
        }

        public static class GroupList {
            /**
             * groupType is parsed and printed, but it has no getter.
             */
            @SerializedName("GROUPTYPE")
            private int groupType;

            @SerializedName("GROUPID")
            private String groupId;

            @SerializedName("PARENTID")
            private String parentId;

            @SerializedName("GROUPNAME")
            private String groupName;

            public String getGroupId() {
                return groupId;
            }

            public String getParentId() {
                return parentId;
            }

            public String getGroupName() {
                return groupName;
            }

            @Override
            public String toString() {
                return "GroupList [GROUPTYPE=" + groupType + ", GROUPID=" + groupId + ", PARENTID=" + parentId
                        + ", GROUPNAME=" + groupName + "]";
            }
        }
    }
}
