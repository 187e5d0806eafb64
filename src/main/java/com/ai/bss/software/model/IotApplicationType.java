/*
 * JPA entity for a row of iot_application_type: a database-generated id, a name and an insert-time
 * timestamp.
 */
package com.ai.bss.software.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "iot_application_type")
public class IotApplicationType {
    /**
     * With IDENTITY the id is known only after the insert runs, so it stays null on a new object
     * until save returns.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    /**
     * Set by Hibernate on insert; updatable = false keeps later saves, even ones carrying null,
     * from overwriting it.
     */
    @CreationTimestamp
    @Column(name = "create_date", updatable = false)
    private Date createDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
