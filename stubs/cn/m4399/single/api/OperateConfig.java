/*
 * Stand-in for the payment SDK's configuration (the billing service is not rebuilt): keeps what
 * the app sets and prints it.
 */
package cn.m4399.single.api;

public class OperateConfig {

    private boolean debuggable;
    private int orientation;
    private boolean supportExcess;
    private String gameKey;
    private String gameName;

    public OperateConfig debuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public OperateConfig orientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public OperateConfig supportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
        return this;
    }

    public OperateConfig gameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OperateConfig gameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    @Override
    public String toString() {
        return "OperateConfig{debuggable=" + debuggable + ", orientation=" + orientation + ", supportExcess="
                + supportExcess + ", gameKey=" + gameKey + ", gameName=" + gameName + "}";
    }
}
