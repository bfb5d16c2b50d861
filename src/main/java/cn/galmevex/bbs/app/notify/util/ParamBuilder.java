package cn.galmevex.bbs.app.notify.util;

public class ParamBuilder {
    public String text;

    /**
     * Returns this builder so calls can be chained.
     */
    public ParamBuilder setText(String text) {
        this.text = text;
        return this;
    }
}
