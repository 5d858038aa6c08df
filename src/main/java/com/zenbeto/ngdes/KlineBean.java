/*
 * Holds one message of price-bar data: three top-level strings (ACTION, CHANNELID, TYPE) plus a
 * list of MARKET entries. Each entry carries high, low, open, close, count, timestamps and two
 * more string fields. Every value is kept as a String, so callers that need numbers or times must
 * parse them and handle null or malformed text themselves. Nothing here validates or converts;
 * each getter returns exactly what its setter last stored.
 */
package com.zenbeto.ngdes;

import java.util.List;

public class KlineBean {
    private String ACTION;
    private String CHANNELID;
    /**
     * Null until setMARKET is called. The setter keeps the caller's list reference, so later
     * changes to that list show through getMARKET.
     */
    private List<MARKET> MARKET;
    private String TYPE;

    public List<MARKET> getMARKET() {
        return MARKET;
    }

    public void setMARKET(List<MARKET> MARKET) {
        this.MARKET = MARKET;
    }

    public String getACTION() {
        return ACTION;
    }

    public void setACTION(String ACTION) {
        this.ACTION = ACTION;
    }

    public String getCHANNELID() {
        return CHANNELID;
    }

    public void setCHANNELID(String CHANNELID) {
        this.CHANNELID = CHANNELID;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    /**
     * MARKET is a non-static inner class, so each instance needs an enclosing KlineBean and is
     * created as bean.new MARKET(). A static context cannot construct one directly.
     */
    public class MARKET {
        private String HIGH;
        private String LOW;
        private String TSSTART;
        private String ISFICTITIOUS;
        private String COUNT;
        private String CLOSE;
        private String TO;
        private String OPEN;
        private String TS;

        public String getHIGH() {
            return HIGH;
        }

        public void setHIGH(String HIGH) {
            this.HIGH = HIGH;
        }

        public String getLOW() {
            return LOW;
        }

        public void setLOW(String LOW) {
            this.LOW = LOW;
        }

        public String getTSSTART() {
            return TSSTART;
        }

        public void setTSSTART(String TSSTART) {
            this.TSSTART = TSSTART;
        }

        public String getISFICTITIOUS() {
            return ISFICTITIOUS;
        }

        public void setISFICTITIOUS(String ISFICTITIOUS) {
            this.ISFICTITIOUS = ISFICTITIOUS;
        }

        public String getCOUNT() {
            return COUNT;
        }

        public void setCOUNT(String COUNT) {
            this.COUNT = COUNT;
        }

        public String getCLOSE() {
            return CLOSE;
        }

        public void setCLOSE(String CLOSE) {
            this.CLOSE = CLOSE;
        }

        public String getTO() {
            return TO;
        }

        public void setTO(String TO) {
            this.TO = TO;
        }

        public String getOPEN() {
            return OPEN;
        }

        public void setOPEN(String OPEN) {
            this.OPEN = OPEN;
        }

        public String getTS() {
            return TS;
        }

        public void setTS(String TS) {
            this.TS = TS;
        }
    }
}
