package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;

import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Rx Function holding fourteen values fixed at construction, several of them boxed and so possibly
 * null. They are passed in order, with the emitted item last, to VoiceRepository.finishUploadPath.
 * The raw type leaves the input type unchecked.
 */
public final class UploadInfoFunction implements Function {
    public final long f$0;
    public final String f$1;
    public final UploadUrlBean url;
    public final Long f$3;
    public final String f$4;
    public final String f$5;
    public final String f$6;
    public final Double f$7;
    public final Double f$8;
    public final Integer f$9;
    public final Long f$10;
    public final Boolean f$11;
    public final List f$12;
    public final Integer f$13;

    public UploadInfoFunction(long j, String str, UploadUrlBean uploadUrlBean, Long l, String str2, String str3, String str4, Double d, Double d2, Integer num, Long l2, Boolean bool, List list, Integer num2) {
        this.f$0 = j;
        this.f$1 = str;
        this.url = uploadUrlBean;
        this.f$3 = l;
        this.f$4 = str2;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = d;
        this.f$8 = d2;
        this.f$9 = num;
        this.f$10 = l2;
        this.f$11 = bool;
        this.f$12 = list;
        this.f$13 = num2;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // The upstream item must be a ResponseBody, otherwise the cast fails and the stream
        // errors.
        return VoiceRepository.finishUploadPath(this.f$0, this.f$1, this.url, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, (ResponseBody) obj);
    }
}
