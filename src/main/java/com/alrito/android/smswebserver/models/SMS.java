package com.alrito.android.smswebserver.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * One SMS part as stored in the history: the number it goes to, its text, when it was taken, and
 * whether the radio reported it sent and delivered.
 */
@Entity
public class SMS {

    /**
     * Integer so it is null before insert and Room assigns it; Room sets it through setId.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;
    private String to;
    private Date date;
    private String message;
    /**
     * The flags are objects and may be null; callers that unbox them need them set.
     */
    private Boolean sent;
    private Boolean delivery;

    /**
     * id is not taken here; a new SMS has none until Room stores it.
     */
    public SMS(String to, Date date, String message, Boolean sent, Boolean delivery) {
        this.to = to;
        this.date = date;
        this.message = message;
        this.sent = sent;
        this.delivery = delivery;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public Boolean getDelivery() {
        return delivery;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }
}
