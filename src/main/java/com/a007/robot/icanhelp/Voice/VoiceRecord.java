/*
 * Holds one voice record as five strings (ids, text, URL and time) with a getter and setter for
 * each. Being Serializable, it can be passed wherever a Serializable value is accepted.
 */
package com.a007.robot.icanhelp.Voice;

import java.io.Serializable;

public class VoiceRecord implements Serializable {

    private String voice_id;
    private String patient_id;
    private String voice_text;
    private String voice_url;
    private String voice_time;

    /**
     * The arguments are, in order: voice id, patient id, text, URL and time.
     */
    public VoiceRecord(String voice_id, String patient_id,String text,String url,String time) {
        this.voice_id = voice_id;
        this.patient_id = patient_id;
        this.voice_text=text;
        this.voice_url=url;
        this.voice_time=time;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }
    public String getVoice_id() {
        return voice_id;
    }
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }
    public String getPatient_id() {
        return patient_id;
    }
    public void setVoice_text(String voice_text) {
        this.voice_text = voice_text;
    }
    public String getVoice_text() {
        return voice_text;
    }
    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }
    public String getVoice_url() {
        return voice_url;
    }
    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }
    public String getVoice_time() {
        return voice_time;
    }

    @Override
    public String toString() {
        // Prints all five fields, for example
        // {voice_id=1,patient_id=12,voice_text=...,voice_url=...,voice_time=...}.
        return "{voice_id=" + voice_id + ",patient_id=" + patient_id + ",voice_text=" + voice_text + ",voice_url=" + voice_url + ",voice_time=" + voice_time + "}";
    }
}
