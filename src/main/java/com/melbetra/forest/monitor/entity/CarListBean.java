/*
 * Holds a vehicle list response: a message type, a transaction number and a parameter block with
 * an error code, a page index, a total count and one CarInfos record per vehicle. Nothing in these
 * classes assigns the private fields, so reflection-based parsing is expected to fill them by
 * matching the upper-case field names. Each CarInfos carries the connection details for one
 * vehicle's device: UAP and MRS addresses and ports, a storage search server, channel count,
 * protocol, plate colour and SIM number. Getters expose these under camel-case names, and
 * getDeviceId returns DEVICENO.
 */
package com.melbetra.forest.monitor.entity;

import java.util.List;

public class CarListBean {
    private int MSGTYPE;
    private int TRANSNO;
    private Param PARAM;

    public Param getParam() {
        return PARAM;
    }

    @Override
    public String toString() {
        return "CarListBean{" +
                "msgType=" + MSGTYPE +
                ", transNo=" + TRANSNO +
                ", param=" + PARAM +
                '}';
    }

    public static class Param {
        public static class CarInfos {
            private String VEHICLELICENSE;
            private String CHASSISNO;
            private String simCardNo;//设备sim卡号
            private String MRSIP;
            /**
             * MRSPORT and UAPPORT are strings, while VIDEOPORT and MRSSEARCHPORT are ints, so
             * callers must parse the string ports before using them as port numbers.
             */
            private String MRSPORT;
            private int PROTOCOL;
            private String DEVICENO;
            private int VIDEOPORT;
            private int ENABLECHANNEL;
            private String VEHICLEID;
            private String UAPPORT;
            private int PLATECOLORID;
            private String UAPIP;
            private int CHANNELNUM;
            private String GROUPID;//车组标识
            private String MRSSEARCHIP;//存储检索服务器IP
            private int MRSSEARCHPORT;//存储检索服务器通道


            public String getMrsIp() {
                return MRSIP;
            }

            public String getMrsPort() {
                return MRSPORT;
            }

            public String getUapPort() {
                return UAPPORT;
            }

            public String getGroupId() {
                return GROUPID;
            }

            public String getVehicleId() {
                return VEHICLEID;
            }

            public String getVehicleLicense() {
                return VEHICLELICENSE;
            }

            public int getPlateColorId() {
                return PLATECOLORID;
            }

            public String getUapIp() {
                return UAPIP;
            }

            public int getChannelNum() {
                return CHANNELNUM;
            }

            public int getVideoPort() {
                return VIDEOPORT;
            }

            public int getMrsSearchPort() {
                return MRSSEARCHPORT;
            }

            public String getMrsSearchIp() {
                return MRSSEARCHIP;
            }

            public String getSimCardNo() {
                return simCardNo;
            }

            public int getProtocol() {
                return PROTOCOL;
            }

            public String getDeviceId() {
                return DEVICENO;
            }

            public String getChassisNo() {
                return CHASSISNO;
            }

            public int getEnableChannel() {
                return ENABLECHANNEL;
            }

            @Override
            public String toString() {
                // Only the UAP, group, vehicle, plate, channel, video port and MRS fields are
                // printed. The SIM, device, chassis, protocol and search server values are left
                // out.
                return "CarInfos{" +
                        ", UAPPORT='" + UAPPORT + '\'' +
                        ", GROUPID=" + GROUPID +
                        ", VEHICLEID=" + VEHICLEID +
                        ", VEHICLELICENSE='" + VEHICLELICENSE + '\'' +
                        ", PLATECOLORID=" + PLATECOLORID +
                        ", UAPIP='" + UAPIP + '\'' +
                        ", CHANNELNUM=" + CHANNELNUM +
                        ", VIDEOPORT=" + VIDEOPORT +
                        ", MRSIP='" + MRSIP + '\'' +
                        ", MRSPORT=" + MRSPORT +
                        '}';
            }
        }

        private int ERRORCODE;
        /**
         * Stays null if the message carries no CARINFOS entry, and getCarInfos returns this same
         * list object.
         */
        private List<CarInfos> CARINFOS;
        private int PAGEINDEX;
        /**
         * Read as reported by the message; nothing here checks it against the size of CARINFOS.
         */
        private int CARINFOCOUNT;

        public List<CarInfos> getCarInfos() {
            return CARINFOS;
        }

        public int getErrorCode() {
            return ERRORCODE;
        }

        public int getCarInfoCount() {
            return CARINFOCOUNT;
        }

        @Override
        public String toString() {
            return "Param [CARINFOS=" + CARINFOS + ", ERRORCODE=" + ERRORCODE + ", PAGEINDEX=" + PAGEINDEX + ", CARINFOCOUNT=" + CARINFOCOUNT + "]";
        }

    }

    /**
     * This public page index is separate from PAGEINDEX inside Param, and nothing here copies one
     * into the other.
     */
    public int pageIndex;
}
