/*
 * Stand-in for the payment SDK's order (the billing service is not rebuilt): keeps what the app
 * sets, prints it and hands back its passthrough.
 */
package cn.m4399.single.api;

public class RechargeOrder {

    private final int money;
    private boolean supportExcess;
    private String commodity;
    private String passthrough;

    public RechargeOrder(int money) {
        this.money = money;
    }

    public RechargeOrder supportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
        return this;
    }

    public RechargeOrder commodity(String commodity) {
        this.commodity = commodity;
        return this;
    }

    public RechargeOrder passthrough(String passthrough) {
        this.passthrough = passthrough;
        return this;
    }

    public String getPassthrough() {
        return passthrough;
    }

    @Override
    public String toString() {
        return "RechargeOrder{money=" + money + ", supportExcess=" + supportExcess + ", commodity=" + commodity
                + ", passthrough=" + passthrough + "}";
    }
}
