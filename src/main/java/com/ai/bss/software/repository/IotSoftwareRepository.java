/*
 * Spring Data access to software rows, with two derived finders.
 */
package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotSoftware;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IotSoftwareRepository extends JpaRepository<IotSoftware, Long>, JpaSpecificationExecutor<IotSoftware> {
    List<IotSoftware> findByName(String name);

    /**
     * Returns null when nothing matches, and fails if more than one row has this pair.
     */
    IotSoftware findByProductIdAndType(Long productId, String type);
}
