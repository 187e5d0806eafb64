/*
 * Manages software records and the package (apk) records attached to them, using a Spring Data
 * repository for each, the package service for deletions, and an EntityManager for a native-SQL
 * paged listing. The create and update paths first reject a blank name and then any other record
 * with the same name; the gateway create path instead deletes same-name records first. Creation
 * saves the software before it builds and saves the package row, because the package points at the
 * saved software. Package edits go through the owning software, which is found by a join on its
 * packages. Container start and stop are handed to SimpleDockerUtils at a configured server
 * address.
 */
package com.ai.bss.software.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.SimpleDockerUtils;
import com.ai.bss.software.constant.SoftwareExceptionConstant;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.IotSoftwareDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.repository.IotSoftwareApkRepository;
import com.ai.bss.software.repository.IotSoftwareRepository;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class IotSoftwareServiceImpl implements IotSoftwareService {
    private static final Logger log = LoggerFactory.getLogger(IotSoftwareServiceImpl.class);
    /**
     * Prefix joined directly to a package name to form the software url. It resolves to the
     * literal "Empty" when the oss_servers property is unset.
     */
    @Value("${oss_servers:Empty}")
    private String downLoadUrl;
    /**
     * Container server address used for start and stop. It is also "Empty" when unset.
     */
    @Value("${simpleDocker.server.url:Empty}")
    private String simpleDockerUrl;
    @Autowired
    IotSoftwareRepository iotSoftwareRepository;

    @Autowired
    IotSoftwareApkService iotSoftwareApkService;

    @Autowired
    IotSoftwareApkRepository iotSoftwareApkRepository;

    @Autowired
    EntityManager entityManager;
    @Override
    public IotSoftware saveIotSoftware(IotSoftware iotSoftware){
        checkRequestParams(iotSoftware);
        checkDuplicateSoftwareName(iotSoftware);
        IotSoftwareApk iotSoftwareApk;
        if (iotSoftware.getSoftwareApkId() != null) {
            // The package id arrives as a String, so non-numeric text throws
            // NumberFormatException. getOne gives a lazy reference, which is loaded when its name
            // is read.
            iotSoftwareApk = iotSoftwareApkRepository.getOne(Long.parseLong(iotSoftware.getSoftwareApkId()));
            // Plain concatenation with no separator: prefix "files/" and package name "agent.apk"
            // give "files/agent.apk". The url uses the package's name before buildIotSoftwareApk
            // overwrites it with the software name.
            iotSoftware.setUrl(downLoadUrl+ iotSoftwareApk.getSoftwareApkName());
        } else {
            // Without a package id, a new package row is created for this software.
            iotSoftwareApk=new IotSoftwareApk();
        }
        // Saved first so the package built below can reference the persisted software.
        IotSoftware iotSoftwareData = iotSoftwareRepository.save(iotSoftware);
        buildIotSoftwareApk(iotSoftwareApk,iotSoftwareData,iotSoftware);
        return iotSoftwareData;
    }

    @Override
    public IotSoftware saveIotSoftwareForGateWay(IotSoftware iotSoftware) {
        checkRequestParams(iotSoftware);
        //remove existing software with the same name before saving
        List<IotSoftware> duplicateNameSoftwareList = iotSoftwareRepository.findByName(iotSoftware.getName());
        // Each same-name record is deleted before the duplicate check, so saving under an existing
        // name replaces the old software instead of failing with DUPLICATE_NAME.
        for(IotSoftware item:duplicateNameSoftwareList){
            IotSoftwareApk iotSoftwareApk=new IotSoftwareApk();
            iotSoftwareApk.setIotSoftware(item);
            iotSoftwareApkRepository.delete(iotSoftwareApk);
            iotSoftwareRepository.delete(item);
        }
        checkDuplicateSoftwareName(iotSoftware);
        IotSoftwareApk iotSoftwareApk;
        // From here the steps match saveIotSoftware.
        if (iotSoftware.getSoftwareApkId() != null) {
            iotSoftwareApk = iotSoftwareApkRepository.getOne(Long.parseLong(iotSoftware.getSoftwareApkId()));
            iotSoftware.setUrl(downLoadUrl+ iotSoftwareApk.getSoftwareApkName());
        } else {
            iotSoftwareApk=new IotSoftwareApk();
        }
        IotSoftware iotSoftwareData = iotSoftwareRepository.save(iotSoftware);
        buildIotSoftwareApk(iotSoftwareApk,iotSoftwareData,iotSoftware);
        return iotSoftwareData;
    }

    /**
     * Fills the apk record from the saved software and the request, then saves it.
     * @param iotSoftwareApk
     * @param iotSoftwareData
     * @param iotSoftwareParam
     */
    private void buildIotSoftwareApk(IotSoftwareApk iotSoftwareApk, IotSoftware iotSoftwareData, IotSoftware iotSoftwareParam) {
        iotSoftwareApk.setIotSoftware(iotSoftwareData);
        iotSoftwareApk.setApkVersion(iotSoftwareParam.getApplicationVersion());
        // Dependency and, further down, the startup parameter are copied only when non-null, so a
        // reused package keeps its stored values. Every other field is overwritten, even with
        // null.
        if (iotSoftwareParam.getDependency() != null) {
            iotSoftwareApk.setDependency(iotSoftwareParam.getDependency());
        }
        iotSoftwareApk.setDevelopmentLanguage(iotSoftwareParam.getDevelopmentLanguage());
        iotSoftwareApk.setCpu(iotSoftwareParam.getCpu());
		iotSoftwareApk.setCommProtocolType(iotSoftwareParam.getCommProtocolType());
        iotSoftwareApk.setApkVersionDesc(iotSoftwareParam.getDescription());
        // Both names take the software's name, which replaces the package name the url was built
        // from.
        iotSoftwareApk.setSoftwareApkName(iotSoftwareData.getName());
        iotSoftwareApk.setSoftwareName(iotSoftwareData.getName());
		iotSoftwareApk.setInputParam(iotSoftwareParam.getInputParam());
		// A missing status defaults to "0".
		iotSoftwareApk.setApkStatus(iotSoftwareParam.getApkStatus() == null ? "0" : iotSoftwareParam.getApkStatus());
		iotSoftwareApk.setOutputParam(iotSoftwareParam.getOutputParam());
		iotSoftwareApk.setApkType(iotSoftwareParam.getApkType());
        iotSoftwareApk.setScript(iotSoftwareParam.getScript());

        if (iotSoftwareParam.getStartupParam() != null) {
            iotSoftwareApk.setStartupParam(iotSoftwareParam.getStartupParam());
        }
        // Saved through its own repository after the software.
        iotSoftwareApkRepository.save(iotSoftwareApk);
    }

    private void checkRequestParams(IotSoftware iotSoftware) {
		// Null, empty and whitespace-only names all fail with MISSING_NAME.
		if(org.apache.commons.lang3.StringUtils.isBlank(iotSoftware.getName())) {
			throw new BaseException(SoftwareExceptionConstant.MISSING_NAME);
		}

    }
	@Override
    public void deleteIotSoftware(Long softwareId){
      // Any failure while listing or deleting packages is logged and swallowed. The software row
      // is still deleted even if some packages remain.
      try{
          //based on softwareId delete iotSoftwareApk list
          List<ApkPageRespDto>apkPageRespDtoList=iotSoftwareApkService.findSoftwareApkListBySoftwareId(softwareId);
          if(apkPageRespDtoList!=null) {
              for (ApkPageRespDto apkPageRespDto : apkPageRespDtoList) {
                  // Each row's id is a String parsed to Long. A bad value stops the loop and is
                  // handled by the catch.
                  iotSoftwareApkService.deleteIotSoftwareApk(Long.parseLong(apkPageRespDto.getSoftwareApkId()));
              }
          }
      }catch(Exception e){
          log.error("删除SoftwareApk异常，不影响删除Software");
      }
       iotSoftwareRepository.deleteById(softwareId);
    }

    @Override
    public IotSoftware updateIotSoftWare(IotSoftware iotSoftware) {
        // Same checks as creation. The duplicate check lets a record keep its own name.
        checkRequestParams(iotSoftware);
        checkDuplicateSoftwareName(iotSoftware);
        return iotSoftwareRepository.save(iotSoftware);
    }

    private void checkDuplicateSoftwareName(IotSoftware iotSoftware) {
        List<IotSoftware> duplicateNameSoftwareList = iotSoftwareRepository.findByName(iotSoftware.getName());
        for(IotSoftware item:duplicateNameSoftwareList){
            // Any same-name record fails the check unless both ids are non-null and equal. For
            // example, new software named "gw" (id null) throws when id 5 is already "gw".
            // Updating id 5 while keeping "gw" passes, and renaming id 7 to "gw" throws. compareTo
            // compares the boxed Longs by value.
            if(item.getSoftwareId()==null || iotSoftware.getSoftwareId()==null || item.getSoftwareId().compareTo(iotSoftware.getSoftwareId())!=0){
                throw new BaseException(SoftwareExceptionConstant.DUPLICATE_NAME);
            }
        }
    }

    @Override
    public IotSoftware findById(Long id){
        Optional<IotSoftware> iotSoftware =  iotSoftwareRepository.findById(id);
        // Optional.get throws NoSuchElementException when the id is unknown, so callers get an
        // exception, not null.
        return iotSoftware.get();
    }

    @Override
    public IotSoftware findIotSoftwareBySoftwareApkId(Long softwareApkId) {
        // A null package id returns null without running a query.
        if(softwareApkId==null){
            return null;
        }

        Specification<IotSoftware> specification = new Specification<IotSoftware>() {
            @Override
            public Predicate toPredicate(Root<IotSoftware> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                // Joins the software's package collection and keeps rows whose package has this
                // id, so only software that owns that package is returned.
                Join<IotSoftware, IotSoftwareApk> join = root.join("iotSoftwareApks", JoinType.LEFT);
                List<Predicate> list = new ArrayList<>();
                list.add(criteriaBuilder.equal(join.get("softwareApkId"), softwareApkId));

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        List<IotSoftware> iotSoftwareList = iotSoftwareRepository.findAll(specification);
        if(iotSoftwareList.isEmpty()){
            return null;
        }
        // Only the first match is returned, or null when there is none.
        return iotSoftwareList.get(0);
    }

    @Override
    public List<ApkPageRespDto> getSoftwaresForPage(IotSoftware iotSoftware, PageInfo page) {
        // 特殊字符判断
        CheckSqlInjection.checkObject(iotSoftware);
        // The softwareApkId alias carries SOFTWARE_ID. apkVersion comes from the package row with
        // the highest SOFTWARE_APK_ID for that software, and limit 0,1 is MySQL syntax. WHERE 1=1
        // lets each filter below be appended as an AND clause.
        StringBuilder stringBuilder = new StringBuilder("select \n" +
                "iso.APPLICATION_TYPE as applicationType,          \n" +
                "(select k.APK_VERSION from iot_software_apk k where k.SOFTWARE_ID = iso.SOFTWARE_ID order by k.SOFTWARE_APK_ID  desc limit 0,1) as apkVersion, \n"+
                "iso.SOFTWARE_NAME as name, iso.SOFTWARE_ID as softwareApkId,iso.DESCRIPTION apkVersionDesc,iso.create_date as createDate,iso.DEVELOPMENT_LANGUAGE as developmentLanguage from iot_software iso         \n" +
                "WHERE 1=1   ");
        // Filter values are bound as named parameters and reused unchanged by countRows.
        Map<String, Object> params = new HashMap<>();

        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftware.getType())) {
            stringBuilder.append(" AND iso.SOFTWARE_TYPE = :type");
            params.put("type", iotSoftware.getType());
        }
        if(iotSoftware.getName()!=null && !iotSoftware.getName().equals("")){
            stringBuilder.append(" AND iso.SOFTWARE_NAME like :name");
            // Wrapped in % on both sides for a contains match, so "gw" becomes "%gw%".
            params.put("name", "%" + iotSoftware.getName() + "%");
        }
        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftware.getApplicationType())){
            stringBuilder.append(" AND iso.APPLICATION_TYPE = :applicationType");
            params.put("applicationType", iotSoftware.getApplicationType());
        }
        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
        // Each alias is typed explicitly, and aliasToBean sets the ApkPageRespDto property with
        // the same name, so aliases must match the DTO property names.
        query.unwrap(SQLQuery.class)
                .addScalar("softwareApkId", StandardBasicTypes.STRING)
                .addScalar("createDate", StandardBasicTypes.TIMESTAMP)
                .addScalar("apkVersion", StandardBasicTypes.STRING)
                .addScalar("name", StandardBasicTypes.STRING)
                .addScalar("developmentLanguage", StandardBasicTypes.STRING)
                .addScalar("applicationType", StandardBasicTypes.STRING)
                .addScalar("apkVersionDesc", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ApkPageRespDto.class));

        if (page != null) {
            // Paging is zero-based: page size 10 and page number 2 skip 20 rows and return rows 21
            // to 30.
            query.setFirstResult(page.getPageSize() * page.getPageNumber()); // 设置起始页数
            query.setMaxResults(page.getPageSize()); // 每页加载数量

            // The total comes from a separate count over the same filtered SQL. With a null page,
            // all rows are returned and no total is set.
            page.setTotalNumber(countRows(sqlStr, params));
        }

        List<ApkPageRespDto> apkList = query.getResultList();
        return apkList;
    }

    private Long countRows(String sqlStr, Map<String, Object> params) {
        // Wraps the listing SQL as derived table t1, so the filters and parameters match the page
        // query exactly.
        StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
        Query query =entityManager.createNativeQuery(sql.toString());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
        // Typing num as LONG is what makes the cast on the next line hold.
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }

    @Override
    public IotSoftwareDto getSoftwareDetail(Long softwareId) {
        // Throws when the id is unknown, through findById.
        IotSoftware iotSoftware = this.findById(softwareId);
        // ModelMapper copies the properties it can match by name onto a new DTO.
        ModelMapper modelMapper = new ModelMapper();
		IotSoftwareDto iotSoftwareDto = modelMapper.map(iotSoftware, IotSoftwareDto.class);
		return iotSoftwareDto;
    }

    @Override
    public IotSoftware findByProductIdAndType(Long productId, String type) {
        return iotSoftwareRepository.findByProductIdAndType(productId,type);
    }

    @Override
    public void updateIotSoftWareApk(IotSoftwareApkDto iotSoftwareApkDto) {
        // A null id is rejected with BaseException before any lookup.
        if(iotSoftwareApkDto.getSoftwareApkId()==null){
            throw new BaseException("softwareApkId不得为空");
        }
        IotSoftware iotSoftware=findIotSoftwareBySoftwareApkId(Long.valueOf(iotSoftwareApkDto.getSoftwareApkId()));
        // If no software owns the package, the method returns without any change or error.
        if(iotSoftware!=null){
            // Name, description and version are copied onto the software even when they are null.
            iotSoftware.setName(iotSoftwareApkDto.getName());
            iotSoftware.setDescription(iotSoftwareApkDto.getDescription());
            iotSoftware.setApplicationVersion(iotSoftwareApkDto.getApplicationVersion());
            for(IotSoftwareApk item:iotSoftware.getIotSoftwareApks()){
                // Only the package whose id equals the requested one is edited. Unlike
                // buildIotSoftwareApk, the startup parameter and the other fields are copied even
                // when null.
                if(item.getSoftwareApkId().compareTo(Long.valueOf(iotSoftwareApkDto.getSoftwareApkId()))==0){
                    item.setCpu(iotSoftwareApkDto.getCpu());
                    item.setCommProtocolType(iotSoftwareApkDto.getCommProtocolType());
                    item.setDevelopmentLanguage(iotSoftwareApkDto.getDevelopmentLanguage());
                    item.setApkVersion(iotSoftwareApkDto.getApplicationVersion());
                    item.setApkVersionDesc(iotSoftwareApkDto.getDescription());
                    item.setStartupParam(iotSoftwareApkDto.getStartupParam());
                    item.setInputParam(iotSoftwareApkDto.getInputParam());
                    item.setOutputParam(iotSoftwareApkDto.getOutputParam());
                    item.setScript(iotSoftwareApkDto.getScript());
                    item.setApkType(iotSoftwareApkDto.getApkType());
                    item.setApkUrl(iotSoftwareApkDto.getApkUrl());
                }
            }
            // Saves and flushes the software with the edited package in its collection.
            iotSoftwareRepository.saveAndFlush(iotSoftware);
        }
    }

    @Override
    public void startSoftware(IotSoftwareApkDto iotSoftwareApkDto) {
        // The software name is used as the container name on the configured server.
        SimpleDockerUtils.startContainer(simpleDockerUrl, iotSoftwareApkDto.getName());
    }

    @Override
    public void stopSoftware(IotSoftwareApkDto iotSoftwareApkDto) {
        // Stops the container named after the software.
        SimpleDockerUtils.stopContainer(simpleDockerUrl, iotSoftwareApkDto.getName());
    }
}
