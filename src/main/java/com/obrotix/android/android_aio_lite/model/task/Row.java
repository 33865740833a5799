/*
 * Task attributes as twelve wrapper objects, one per child element. There are setters and no
 * getters, so a Row is built and then written out. XStream skips null fields, so only the
 * attributes that were set appear in the XML.
 */
package com.obrotix.android.android_aio_lite.model.task;

import com.obrotix.android.android_aio_lite.model.task.attr.TskChNum;
import com.obrotix.android.android_aio_lite.model.task.attr.TskDuration;
import com.obrotix.android.android_aio_lite.model.task.attr.TskHasDura;
import com.obrotix.android.android_aio_lite.model.task.attr.TskHasStopTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskJobType;
import com.obrotix.android.android_aio_lite.model.task.attr.TskMdTp;
import com.obrotix.android.android_aio_lite.model.task.attr.TskPlayVolumn;
import com.obrotix.android.android_aio_lite.model.task.attr.TskSrcType;
import com.obrotix.android.android_aio_lite.model.task.attr.TskStartTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskStopTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskTransProto;
import com.obrotix.android.android_aio_lite.model.task.attr.TskWeekData;

/**
 * 任务属性
 */
public class Row {
    /**
     * Each wrapper's single string becomes its element's text: new TskPlayVolumn("80") writes 80
     * inside the element for this field.
     */
    private TskPlayVolumn tsk_play_volumn;
    private TskSrcType tsk_src_type;
    private TskTransProto tsk_trans_proto;
    /**
     * tsk_has_dura and tsk_has_stop_time sit beside tsk_duration and tsk_stop_time. This class
     * sets each one independently, so nothing here keeps a flag in step with its value.
     */
    private TskHasDura tsk_has_dura;
    private TskJobType tsk_job_type;
    /**
     * Start time, stop time and duration are plain strings here, and their format is whatever the
     * caller passes.
     */
    private TskStartTime tsk_start_time;
    private TskHasStopTime tsk_has_stop_time;
    private TskStopTime tsk_stop_time;
    private TskDuration tsk_duration;
    private TskWeekData tsk_week_data;
    private TskMdTp tsk_md_tp;
    private TskChNum tsk_ch_num;

    /**
     * Setters store the reference as given; passing null leaves the element out of the next
     * serialization.
     */
    public void setTsk_play_volumn(TskPlayVolumn tsk_play_volumn) {
        this.tsk_play_volumn = tsk_play_volumn;
    }

    public void setTsk_src_type(TskSrcType tsk_src_type) {
        this.tsk_src_type = tsk_src_type;
    }

    public void setTsk_trans_proto(TskTransProto tsk_trans_proto) {
        this.tsk_trans_proto = tsk_trans_proto;
    }

    public void setTsk_has_dura(TskHasDura tsk_has_dura) {
        this.tsk_has_dura = tsk_has_dura;
    }

    public void setTsk_job_type(TskJobType tsk_job_type) {
        this.tsk_job_type = tsk_job_type;
    }

    public void setTsk_start_time(TskStartTime tsk_start_time) {
        this.tsk_start_time = tsk_start_time;
    }

    public void setTsk_has_stop_time(TskHasStopTime tsk_has_stop_time) {
        this.tsk_has_stop_time = tsk_has_stop_time;
    }

    public void setTsk_stop_time(TskStopTime tsk_stop_time) {
        this.tsk_stop_time = tsk_stop_time;
    }

    public void setTsk_duration(TskDuration tsk_duration) {
        this.tsk_duration = tsk_duration;
    }

    public void setTsk_week_data(TskWeekData tsk_week_data) {
        this.tsk_week_data = tsk_week_data;
    }

    public void setTsk_md_tp(TskMdTp tsk_md_tp) {
        this.tsk_md_tp = tsk_md_tp;
    }

    public void setTsk_ch_num(TskChNum tsk_ch_num) {
        this.tsk_ch_num = tsk_ch_num;
    }
}
