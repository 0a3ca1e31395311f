/*
 * Immutable set of options for PermissionManager.configure(), which reads these package-private
 * fields directly. Values are collected on the Builder and copied once in the private constructor,
 * so reusing the builder afterwards does not change a built request.
 */
package com.baidu;

import android.content.Context;

public class PermissionRequest {
    final Context context;
    final PromptPolicy policy;
    final IndexChangeListener listener;
    final boolean showReason;
    final boolean skipStorageCheck;
    final boolean directRequest;
    final boolean aiStyle;
    private PermissionRequest(Builder builder) {
        this.context = builder.context;
        this.policy = builder.policy;
        this.listener = builder.listener;
        this.showReason = builder.showReason;
        this.skipStorageCheck = builder.skipStorageCheck;
        this.directRequest = builder.directRequest;
        this.aiStyle = builder.aiStyle;
    }
    public static Builder builder() {
        return new Builder();
    }
    /**
     * Nothing is checked: an unset context, policy or listener stays null, and every flag defaults
     * to false. configure() reads resources through the context right away, so the context must be
     * set.
     */
    public static class Builder {
        private Context context;
        private PromptPolicy policy;
        private IndexChangeListener listener;
        private boolean showReason;
        private boolean skipStorageCheck;
        private boolean directRequest;
        private boolean aiStyle;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }
        public Builder policy(PromptPolicy policy) {
            this.policy = policy;
            return this;
        }
        public Builder listener(IndexChangeListener listener) {
            this.listener = listener;
            return this;
        }
        public Builder showReason(boolean showReason) {
            this.showReason = showReason;
            return this;
        }

        public Builder skipStorageCheck(boolean skipStorageCheck) {
            this.skipStorageCheck = skipStorageCheck;
            return this;
        }

        public Builder directRequest(boolean directRequest) {
            this.directRequest = directRequest;
            return this;
        }

        public Builder aiStyle(boolean aiStyle) {
            this.aiStyle = aiStyle;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
