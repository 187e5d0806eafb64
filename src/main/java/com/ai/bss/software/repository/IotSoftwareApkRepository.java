/*
 * Spring Data access to apk rows, covering CRUD plus Specification queries.
 */
package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotSoftwareApk;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IotSoftwareApkRepository extends JpaRepository<IotSoftwareApk, Long>, JpaSpecificationExecutor<IotSoftwareApk> {
    /**
     * Derived lookup by key; it returns null, not an Optional, when no row exists.
     */
    IotSoftwareApk findBySoftwareApkId(Long softwareApkId);
}
