package com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans;

/**
 * Adventure game cards of one kind.
 */
public class TemplatesBean {
    private TemplateBean[] templates;

    public TemplateBean[] getTemplates() {
        return templates;
    }

    /**
     * One card: its text and its kind (1 dare, 0 truth).
     */
    public static class TemplateBean {
        private long id;
        private String content;
        private int type;

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }
    }
}
