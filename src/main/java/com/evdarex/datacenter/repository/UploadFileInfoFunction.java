/*
 * Makes a one-argument Rx mapping step out of fourteen arguments fixed at construction. Each
 * emitted value is cast to ResponseBody and added as the last argument of
 * VoiceRepository.finishFileUpload, and that call's return value becomes the mapped result.
 */
package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;

import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Rx Function holding fourteen values fixed at construction. They are passed in the same order,
 * with the emitted item last, to VoiceRepository.finishFileUpload. The raw type means nothing
 * checks the input type at compile time.
 */
public final class UploadFileInfoFunction implements Function {
    /**
     * The fields are public final and set only in the constructor, so one instance passes the same
     * leading arguments for every item it maps.
     */
    public final String f$0;
    public final UploadUrlBean url;
    public final long f$2;
    public final String f$3;
    public final String f$4;
    public final String f$5;
    public final double f$6;
    public final double f$7;
    public final int f$8;
    public final long f$9;
    public final boolean f$10;
    public final List f$11;
    public final int f$12;
    public final UploadFileInfoBean file;

    public UploadFileInfoFunction(String str, UploadUrlBean uploadUrlBean, long j, String str2, String str3, String str4, double d, double d2, int i, long j2, boolean z, List list, int i2, UploadFileInfoBean uploadFileInfoBean) {
        this.f$0 = str;
        this.url = uploadUrlBean;
        this.f$2 = j;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
        this.f$6 = d;
        this.f$7 = d2;
        this.f$8 = i;
        this.f$9 = j2;
        this.f$10 = z;
        this.f$11 = list;
        this.f$12 = i2;
        this.file = uploadFileInfoBean;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // The cast throws ClassCastException if the upstream emits anything other than a
        // ResponseBody, and the raw Function type gives no compile-time check to catch that.
        return VoiceRepository.finishFileUpload(this.f$0, this.url, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.file, (ResponseBody) obj);
    }
}
