/*
 * Stores and queries application types through a Spring Data repository, with a cache named
 * iotApplicationType in front of the two plain finders. A save clears that whole cache, so neither
 * the full list nor any id entry goes stale. The paged search builds a JPA Specification from one
 * id-or-name text and sorts newest first by createDate. It writes the total match count back into
 * the caller's PageInfo.
 */
package com.ai.bss.software.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.software.dto.IotApplicationTypeDto;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.software.service.IotApplicationTypeService;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class IotApplicationTypeServiceImpl implements IotApplicationTypeService {
    @Autowired
    IotApplicationTypeRepository iotApplicationTypeRepository;

    /**
     * allEntries is needed because one save can change both the cached full list and any cached
     * single-id entry.
     */
    @Override
    @Transactional
    @CacheEvict(value = "iotApplicationType", allEntries = true)
    public IotApplicationType saveIotApplicationType(IotApplicationType iotApplicationType) {
        return iotApplicationTypeRepository.save(iotApplicationType);
    }

    /**
     * Both finders use the iotApplicationType cache. This no-argument call and the id lookup are
     * stored under separate keys. saveIotApplicationType evicts this whole cache.
     */
    @Override
    @Cacheable("iotApplicationType")
    public List<IotApplicationType> findIotApplicationType() {
        return iotApplicationTypeRepository.findAll();
    }

    @Override
    public List<IotApplicationType> findIotApplicationTypeForPage(IotApplicationTypeDto iotApplicationTypeDto, PageInfo page) {
        Specification<IotApplicationType> specification = new Specification<IotApplicationType>() {
            @Override
            public Predicate toPredicate(Root<IotApplicationType> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<>();

                // When the text is null or empty no predicate is added, and the later and over an
                // empty array then matches every row.
                if(!StringUtils.isEmpty(iotApplicationTypeDto.getIdOrName())){
                    // Numeric text matches either the id or a name containing it, so "12" finds id
                    // 12 and names such as "A12". Other text, such as "gate", only matches names
                    // that contain it.
                    if (isInteger(iotApplicationTypeDto.getIdOrName())) {
                        list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("id"), Long.parseLong(iotApplicationTypeDto.getIdOrName())),criteriaBuilder.like(root.get("name"), "%"+iotApplicationTypeDto.getIdOrName()+"%")));
                    } else {
                        list.add(criteriaBuilder.like(root.get("name"), "%"+iotApplicationTypeDto.getIdOrName()+"%"));
                    }
                }
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };

        Sort sort = new Sort(Sort.Direction.DESC, "createDate");
        // Spring Data page indexes start at zero, so page number 0 in PageInfo is the first page.
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(), sort);
        Page<IotApplicationType> iotApplicationTypePage = iotApplicationTypeRepository.findAll(specification, pageable);
        // The caller's PageInfo is changed as a side effect to carry the total match count. The
        // return value holds only the current page's rows.
        page.setTotalNumber(iotApplicationTypePage.getTotalElements());
        return iotApplicationTypePage.getContent();
    }

    @Override
    @Cacheable("iotApplicationType")
    public IotApplicationType findIotApplicationType(Long id) {
        // Returns null rather than throwing when no row has this id.
        return iotApplicationTypeRepository.findById(id).orElse(null);
    }

    // Checks whether the string is an integer
    private boolean isInteger(String str) {
        return CommonUtils.INTEGER_PATTERN.matcher(str).matches();
    }
}
