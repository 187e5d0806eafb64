/*
 * Spring Data repository for application types, with Specification queries for filtered paging
 * besides the standard CRUD calls.
 */
package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotApplicationType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IotApplicationTypeRepository extends JpaRepository<IotApplicationType, Long>, JpaSpecificationExecutor<IotApplicationType> {
}
