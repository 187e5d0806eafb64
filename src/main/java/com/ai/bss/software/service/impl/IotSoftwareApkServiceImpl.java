/*
 * Manages uploaded software package records and the software entries they belong to, persisting
 * them through JPA repositories and native SQL on the iot_software_apk and iot_software tables.
 * Uploads write the file to a local path built from a configured folder and a timestamped name,
 * then save a record with status "0". saveIotSoftwareApk instead validates a dotted version and
 * saves a record with status "1", creating the owning software entry when none is found. Status 1
 * is what findLatestSoftwareApk filters on, and it picks the highest version by comparing the
 * dotted parts one by one. List queries add optional filters with named parameters and map columns
 * to DTOs by alias; given a PageInfo, they also count rows over the same SQL. Deleting a package
 * also removes its file and, once no versions remain, its software entry.
 */
package com.ai.bss.software.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.dto.UploadImageDto;
import com.ai.bss.software.dto.UploadSoftwareApkDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.repository.IotSoftwareApkRepository;
import com.ai.bss.software.repository.IotSoftwareRepository;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class IotSoftwareApkServiceImpl implements IotSoftwareApkService {
    private static final Logger log = LoggerFactory.getLogger(IotSoftwareApkServiceImpl.class);
    /**
     * Shared by every native query here; each query is unwrapped to Hibernate's SQLQuery so its
     * columns can be typed and mapped to a DTO.
     */
    @Autowired
    EntityManager entityManager;

    @Autowired
    IotSoftwareApkRepository iotSoftwareApkRepository;

    @Autowired
    IotSoftwareRepository iotSoftwareRepository;

    @Autowired
    IotSoftwareService iotSoftwareService;

    @Autowired
    ResourceSpecService resourceSpecService;

    /**
     * Prefix of the image URLs built in getImageUrl; without the property it is the literal text
     * Empty.
     */
    @Value("${img_servers:Empty}")
    private String img_servers;

    /**
     * Directory prefix of package paths. transferToApkDto joins it with a slash to the generated
     * file name, uploadSoftwareApk writes the file at that path, and deleteIotSoftwareApk later
     * removes it.
     */
    @Value("${oss_folder:Empty}")
    private String folder;

    @Value("${image_url:Empty}")
    private String image_url;

    /**
     * Directory that uploadImage writes images into, in place of the package folder chosen by
     * transferToApkDto.
     */
    @Value("${image_folder:Empty}")
    private String imageFolder;

    @Value("${image_url:Empty}")
    private String imageUrl;

    private String softwareUrlParam = "?apkFileName=";

    /**
     * When softwareId is given, links the new package to that software entry. Otherwise productId
     * must parse as a long and name a resource spec the lookup returns, else a BaseException is
     * thrown. If no software entry results, because the softwareId lookup returned null or no id
     * was given, a new one is saved first. The record is then saved with a version that passed
     * checkVersion and with status "1", so findLatestSoftwareApk can return it at once.
     */
    @Override
    public IotSoftwareApk saveIotSoftwareApk(IotSoftwareApkDto iotSoftwareApkDto) {
        IotSoftwareApk iotSoftwareApk = new IotSoftwareApk();
        IotSoftware iotSoftware = null;
        ResourceSpec resourceSpec = null;
        if (iotSoftwareApkDto.getSoftwareId() != null){
            iotSoftware = iotSoftwareService.findById(iotSoftwareApkDto.getSoftwareId());
            iotSoftwareApk.setIotSoftware(iotSoftware);
        }else{
            // A null or non-numeric productId throws NumberFormatException here, before any
            // lookup.
            resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(Long.parseLong(iotSoftwareApkDto.getProductId()));
            if (resourceSpec == null ){
                throw new BaseException("系统中不存在该productId或当期登录用户没有该产品操作权限");
            }
        }

        // 如果产品信息不存在，就新建一个，如果产品信息存在，就和原来的关联起来
        if(iotSoftware == null){
            iotSoftware = new IotSoftware();
            // A null softwareType counts as "1"; only type "1" copies the product id and spec name
            // below.
            iotSoftware.setType(iotSoftwareApkDto.getSoftwareType() == null ? "1" : iotSoftwareApkDto.getSoftwareType());
            if (iotSoftware.getType().equals("1")){
                iotSoftware.setProductId(Long.parseLong(iotSoftwareApkDto.getProductId()));
                // resourceSpec is still null when the softwareId branch ran but found nothing, so
                // specName then falls back to empty text.
                iotSoftware.setSpecName(resourceSpec == null ? "" : resourceSpec.getSpecName());
            }
            iotSoftware.setName(iotSoftwareApkDto.getSoftwareApkName());
            iotSoftware.setSoftwareApkId(iotSoftwareApkDto.getSoftwareApkId());
            // The returned instance replaces the local one, so the package references what was
            // persisted.
            iotSoftware = iotSoftwareService.saveIotSoftware(iotSoftware);
        }


        iotSoftwareApk.setApkVersion(checkVersion(iotSoftwareApkDto.getApkVersion()));
        iotSoftwareApk.setApkFileMd5(iotSoftwareApkDto.getApkFileMd5());
        iotSoftwareApk.setSoftwareApkName(iotSoftwareApkDto.getSoftwareApkName());
        iotSoftwareApk.setSoftwareApkId(iotSoftwareApkDto.getSoftwareApkId()==null?null:Long.valueOf(iotSoftwareApkDto.getSoftwareApkId()));
        iotSoftwareApk.setApkUrl(iotSoftwareApkDto.getApkUrl());
        iotSoftwareApk.setApkVersionDesc(iotSoftwareApkDto.getApkVersionDesc());
        iotSoftwareApk.setIotSoftware(iotSoftware);
        iotSoftwareApk.setFileSize(iotSoftwareApkDto.getFileSize());
        iotSoftwareApk.setScript(iotSoftwareApkDto.getScript());
        iotSoftwareApk.setOutputParam(iotSoftwareApkDto.getOutputParam());

        // Status "1" is the value findLatestSoftwareApk selects on, unlike the "0" that
        // saveIotSoftwareApkOne sets for plain uploads.
        iotSoftwareApk.setApkStatus("1");

        if (!StringUtils.isEmpty(iotSoftwareApkDto.getSoftwareApkId()))
            iotSoftwareApk.setSoftwareApkId(Long.parseLong(iotSoftwareApkDto.getSoftwareApkId()));
        return iotSoftwareApkRepository.save(iotSoftwareApk);
    }

    /**
     * Accepts a non-empty version of at most 62 characters whose dot-separated parts each parse as
     * an int, and returns it unchanged. For example 1.1.0 passes, 1.x fails on x, and 1..0 fails
     * on the empty middle part. A trailing dot, as in 1.0., passes because split drops trailing
     * empty parts, and a signed part such as -1 also parses.
     */
    private String checkVersion(String apkVersion) {
        if(StringUtils.isEmpty(apkVersion)){
            throw new BaseException("软件版本号不能为空");
        }
        if (apkVersion.length() > 62){
            throw new BaseException("软件版本号太长");
        }
        String [] apkVersionArr = apkVersion.split("\\.");
        int i =0;
        // The index only advances after a successful parse, so the first failing part ends the
        // loop with the format error.
        while (i < apkVersionArr.length){
            try {
                Integer.parseInt(apkVersionArr[i]);
                i++;
            } catch (RuntimeException e){
                throw new BaseException("软件版本号格式不正确，正确的格式如： 1.1.0");
            }
        }
        return apkVersion;
    }

    /**
     * Only checks that apkVersion is non-empty, and uses the shared not-null message rather than
     * checkVersion's text.
     */
    private void checkUploadParamsIsNull(IotSoftwareApkDto iotSoftwareApkDto){
        if(StringUtils.isEmpty(iotSoftwareApkDto.getApkVersion())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("apkVersion"));
        }
    }

    /**
     * Returns quietly when no record has this softwareApkId. Otherwise it removes the file at the
     * stored apkUrl, ignoring any failure, and deletes the record. If the software entry then has
     * no packages left in iot_software_apk, that entry is deleted as well.
     */
    @Override
    public void deleteIotSoftwareApk(Long id) {
        // 先根据apk的id 找出对应的apk的信息 和 该apk关联的产品信息
        IotSoftwareApk iotSoftwareApk = iotSoftwareApkRepository.findBySoftwareApkId(id);
        if(iotSoftwareApk == null || iotSoftwareApk.getSoftwareApkId() == null){
            return;
        }
        IotSoftware iotSoftware = iotSoftwareApk.getIotSoftware();

        // 判断给定的apk是否存在，如果不存在则直接返回
        if(iotSoftwareApk != null){
            try{
                // apkUrl is the local path written at upload. A null path throws inside the try
                // and the exception is caught, so the record is still deleted.
                File file = new File(iotSoftwareApk.getApkUrl());
                if (file.exists()){
                    file.delete();
                }
            }catch (Exception e){
            }

            // 删除apk与产品的关联关系
            iotSoftwareApk.setIotSoftware(null);
            // The record is deleted before the remaining versions are listed, so the check below
            // looks only at what is left.
            iotSoftwareApkRepository.delete(iotSoftwareApk);
            // An upload made without a softwareId has no software to check.
            if(iotSoftware == null){
                return;
            }

            // 判断该产品下是否还有其他版本的apk，如果没有，就将该产品删掉
            List<ApkPageRespDto> apkPageRespDtoList = findIotSoftwareApkListBySoftwareId(String.valueOf(iotSoftware.getSoftwareId()));
            // A null result and an empty list both mean no versions remain.
            if(apkPageRespDtoList == null || apkPageRespDtoList.size() == 0){
                iotSoftwareService.deleteIotSoftware(iotSoftware.getSoftwareId());
            }
        }
    }


    /**
     * 根据产品id查询出该产品下的所有的升级文件的信息(包括多个版本)
     */
    private List<ApkPageRespDto> findIotSoftwareApkListBySoftwareId(String softwareId) {
        // The injection check runs on the id before the null test. A null id then returns null,
        // which deleteIotSoftwareApk treats like an empty list.
        CheckSqlInjection.checkObject(softwareId);
        if(null == softwareId){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("select isa.SOFTWARE_ID as softwareId , isa.SOFTWARE_APK_ID as softwareApkId " +
                ",isa.SOFTWARE_APK_NAME as softwareApkName,isa.DEPENDENCY as dependency,isa.SOFTWARE_STATUS as apkStatus, isa.CPU as cpu, isa.DEVELOP_LANGUAGE as developmentLanguage, isa.PROTOCOL as commProtocolType," +
                "                isa.apk_version as apkVersion, isa.create_date as createDate, isa.apk_version_desc as apkVersionDesc,isa.STARTUP_PARAM as startupParam," +
                "isa.input_param as inputParam,isa.apk_url as apkUrl,isa.output_param as outputParam,isa.script as script,isa.apk_type apkType " +
                "                 from iot_software_apk isa " +
                "                 WHERE 1=1   ");

        // 判断条件
        stringBuilder.append(" AND  isa.software_id = :softwareId");

        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        query.setParameter("softwareId", softwareId);
        // Only aliases registered with addScalar reach the DTO, so a column added to the select
        // also needs a matching entry; aliasToBean then sets each value by its bean property name.
        query.unwrap(SQLQuery.class).addScalar("softwareId", StandardBasicTypes.STRING)
                .addScalar("softwareApkId", StandardBasicTypes.STRING).addScalar("softwareApkName", StandardBasicTypes.STRING)
                .addScalar("dependency", StandardBasicTypes.STRING).addScalar("apkStatus", StandardBasicTypes.STRING)
                .addScalar("createDate", StandardBasicTypes.TIMESTAMP).addScalar("apkVersion", StandardBasicTypes.STRING)
                .addScalar("cpu", StandardBasicTypes.STRING).addScalar("commProtocolType", StandardBasicTypes.STRING)
                .addScalar("softwareId", StandardBasicTypes.STRING).addScalar("startupParam", StandardBasicTypes.STRING)
                .addScalar("inputParam", StandardBasicTypes.STRING).addScalar("outputParam", StandardBasicTypes.STRING)
                .addScalar("script", StandardBasicTypes.STRING).addScalar("apkVersionDesc", StandardBasicTypes.STRING)
                .addScalar("apkType", StandardBasicTypes.STRING).addScalar("apkUrl", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ApkPageRespDto.class));

        List<ApkPageRespDto> apkList = query.getResultList();

        return apkList;
    }


    /**
     * Requires apkStatus and softwareApkId, loads the record by primary key and accepts only "1"
     * or "0" as the new status, throwing a BaseException otherwise. The id must parse as a long.
     * Setting "1" makes the record eligible for findLatestSoftwareApk.
     */
    @Override
    public IotSoftwareApk updateIotSoftwareApkStatus(IotSoftwareApkDto iotSoftwareApkDto) {
        // 参数校验
        if(StringUtils.isEmpty(iotSoftwareApkDto.getApkStatus())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("apkStatus"));
        }
        if(StringUtils.isEmpty(iotSoftwareApkDto.getSoftwareApkId())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("softwareApkId"));
        }
        Optional<IotSoftwareApk> o = iotSoftwareApkRepository.findById(Long.parseLong(iotSoftwareApkDto.getSoftwareApkId()));
        IotSoftwareApk iotSoftwareApk = o.isPresent() ? o.get() : null;
        if(iotSoftwareApk == null){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("softwareApkId"));
        }
        // The earlier check makes the value non-empty here, so this rejects any value other than
        // "1" and "0", such as "2".
        if(!StringUtils.isEmpty(iotSoftwareApkDto.getApkStatus())
                &&!"1".equals(iotSoftwareApkDto.getApkStatus())
                &&!"0".equals(iotSoftwareApkDto.getApkStatus())){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("apkStatus"));
        }
        iotSoftwareApk.setApkStatus(iotSoftwareApkDto.getApkStatus());
        return iotSoftwareApkRepository.save(iotSoftwareApk);
    }

    /**
     * Builds the DTO for an upload without touching disk. The name gets a timestamp from
     * getFileName, apkUrl becomes folder, a slash and that name, and fileSize is the byte count as
     * text.
     */
    @Override
    public IotSoftwareApkDto transferToApkDto(MultipartFile multipartFile) {
        IotSoftwareApkDto iotSoftwareApkDto = new IotSoftwareApkDto();
        String fileName = getFileName(multipartFile);
        iotSoftwareApkDto.setSoftwareApkName(fileName);
        // With no oss_folder property the path becomes Empty followed by a slash and the name.
        iotSoftwareApkDto.setApkUrl(folder+"/" + fileName);
        iotSoftwareApkDto.setFileSize(multipartFile.getSize()+"");
        return iotSoftwareApkDto;
    }
    /**
     * Inserts the current millisecond count before every dot of the original name. With a count of
     * 123, app.v1.apk becomes app123.v1123.apk; a name without a dot gets no timestamp.
     */
    private String getFileName(MultipartFile multipartFile){
        String fileName = multipartFile.getOriginalFilename();
        Long date = System.currentTimeMillis();
        return fileName.replace(".", date + ".");
    }
    /**
     * Writes the file to its path first, then saves a record through saveIotSoftwareApkOne with
     * status "0" and no version or MD5. When softwareId is given and the software entry exists,
     * the entry's url is set to the new package name. The result echoes the saved record's name,
     * id, path and size as text.
     */
    @Override
    public UploadSoftwareApkDto uploadSoftwareApk(MultipartFile multipartFile, Long softwareId) throws NoSuchAlgorithmException, IOException {
        if(multipartFile == null){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("file"));
        }
        IotSoftwareApkDto iotSoftwareApkDto = transferToApkDto(multipartFile);
        if(softwareId != null){
            iotSoftwareApkDto.setSoftwareId(softwareId);
        }

        // 先将上传的文件存在文件服务器中
        File dest = new File(iotSoftwareApkDto.getApkUrl());
        // A failed transfer throws here, before any record is saved.
        multipartFile.transferTo(dest);
        //插入apk
        IotSoftwareApk insertResult = saveIotSoftwareApkOne(iotSoftwareApkDto);
        //判断是否是更新文件
        if(softwareId != null){
            IotSoftware iotSoftware = iotSoftwareService.findById(softwareId);
            if(iotSoftware != null){
                // findSoftwareApkById and findLatestSoftwareApk later return this package name as
                // softwareUrl.
                iotSoftware.setUrl(insertResult.getSoftwareApkName());
                iotSoftwareService.saveIotSoftware(iotSoftware);
            }
        }

        UploadSoftwareApkDto uploadSoftwareApkDto = new UploadSoftwareApkDto();
        uploadSoftwareApkDto.setSoftwareApkName(insertResult.getSoftwareApkName());
        uploadSoftwareApkDto.setSoftwareApkId(insertResult.getSoftwareApkId()+"");
        uploadSoftwareApkDto.setApkUrl(insertResult.getApkUrl());
        uploadSoftwareApkDto.setFileSize(insertResult.getFileSize()+"");

        return uploadSoftwareApkDto;
    }

    /**
     * Streams the image into imageFolder under the timestamped name through saveFile, then returns
     * its public URL and its local path. Nothing is stored in the database, and the MD5 that
     * saveFile computes is not returned.
     */
    @Override
    public UploadImageDto uploadImage(MultipartFile multipartFile) throws NoSuchAlgorithmException, SocketException {
        if(multipartFile == null){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("file"));
        }
        IotSoftwareApkDto iotSoftwareApkDto = transferToApkDto(multipartFile);
        iotSoftwareApkDto.setApkUrl(imageFolder + "/" + iotSoftwareApkDto.getSoftwareApkName());
        saveFile(multipartFile,iotSoftwareApkDto);
        UploadImageDto uploadImageDto = new UploadImageDto();
        uploadImageDto.setImageUrl(getImageUrl(iotSoftwareApkDto.getSoftwareApkName()));
        uploadImageDto.setImagePosition(iotSoftwareApkDto.getApkUrl());

        return uploadImageDto;
    }

    private String getImageUrl(String apkFileName){
        log.info(img_servers+image_url.replace("/**","")+"/"+apkFileName);
        return img_servers+image_url.replace("/**","")+"/"+apkFileName;
    }

    /**
     * Both joins are inner, so only packages whose software entry has a product matching a cb_spec
     * row are listed. Filters for application type, product id and exact package name are added
     * only when set, each with its own named parameter.
     */
    @Override
    public List<ApkPageRespDto> findSoftwareApkList(IotSoftwareApkDto iotSoftwareApkDto, PageInfo page) {

        CheckSqlInjection.checkObject(iotSoftwareApkDto);


        StringBuilder stringBuilder = new StringBuilder("select isa.SOFTWARE_APK_ID as softwareApkId " +
                ",isa.SOFTWARE_APK_NAME as softwareApkName,isa.DEPENDENCY as dependency,isa.SOFTWARE_STATUS as apkStatus,cs.SPEC_NAME as specName, " +
                "               isa.apk_version as apkVersion, isa.create_date as createDate,isa.apk_type as apkType,isa.SCRIPT as script " +
                ",isa.input_param as inputParam ,isa.output_param as outputParam " +
                "                 from iot_software_apk isa  " +
                "                inner join iot_software iso  on iso.SOFTWARE_ID  = isa.software_id " +
                "                inner join cb_spec cs   on cs.SPEC_ID =iso.PRODUCT_ID " +
                "                WHERE 1=1   ");

        // 判断条件
        Map<String, Object> params = new HashMap<>();
        // commons-lang isEmpty is true for both null and empty text.
        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftwareApkDto.getApplicationType())){
            stringBuilder.append(" AND iso.SOFTWARE_TYPE = :applicationType");
            params.put("applicationType", iotSoftwareApkDto.getApplicationType());
        }
        if(iotSoftwareApkDto.getProductId() != null && !iotSoftwareApkDto.getProductId().equals("")){
            stringBuilder.append(" AND cs.spec_id = :productId");
            params.put("productId", iotSoftwareApkDto.getProductId());
        }
        if(iotSoftwareApkDto.getSoftwareApkName() != null && !iotSoftwareApkDto.getSoftwareApkName().equals("")){
            stringBuilder.append(" AND isa.SOFTWARE_APK_NAME = :softwareApkName");
            params.put("softwareApkName", iotSoftwareApkDto.getSoftwareApkName());
        }

        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        setParameters(query, params);
        query.unwrap(SQLQuery.class).addScalar("softwareApkId", StandardBasicTypes.STRING)
                .addScalar("softwareApkName", StandardBasicTypes.STRING).addScalar("dependency", StandardBasicTypes.STRING)
                .addScalar("apkStatus", StandardBasicTypes.STRING).addScalar("createDate", StandardBasicTypes.DATE)
                .addScalar("apkVersion", StandardBasicTypes.STRING).addScalar("specName", StandardBasicTypes.STRING)
                .addScalar("script", StandardBasicTypes.STRING).addScalar("inputParam", StandardBasicTypes.STRING)
                .addScalar("outputParam", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ApkPageRespDto.class));
        // pageNumber is zero-based, so pageSize 10 and pageNumber 2 give rows 20 to 29. The total
        // is counted over the unpaged SQL with the same parameters.
        if (page != null) {
            query.setFirstResult(page.getPageSize() * page.getPageNumber());
            query.setMaxResults(page.getPageSize());
            page.setTotalNumber(countRows(sqlStr, params));
        }

        List<ApkPageRespDto> apkList = query.getResultList();


        return apkList;
    }

    /**
     * Counts the rows of a query that has no named parameters by wrapping it as subquery t1; the
     * scalar num comes back as a Long.
     */
    private Long countRows(String sqlStr) {
        StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
        Query query = this.entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }

    /**
     * Same count for SQL with parameters. The wrapper is a new query, so every parameter must be
     * bound again.
     */
    private Long countRows(String sqlStr, Map<String, Object> params) {
        Query query = this.entityManager.createNativeQuery("select count(1) num from (" + sqlStr + ") t1");
        setParameters(query, params);
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }

    /**
     * Binds each entry by name. JPA rejects a name with no matching placeholder, so each filter
     * adds its placeholder and its map entry together.
     */
    private void setParameters(Query query, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns every software entry whose productId equals the given value, without paging.
     */
    List<IotSoftware> findSoftwareByProductId(String productId){
        Specification<IotSoftware> specification = new Specification<IotSoftware>() {
            @Override
            public Predicate toPredicate(Root<IotSoftware> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Predicate p= cb.equal(root.get("productId"), productId);
                return cb.and(p);
            }
        };

        return iotSoftwareRepository.findAll(specification);
    }
    /**
     * Restricts results to one software entry and to packages whose name or version contains the
     * term; for example, term 1.2 matches version 1.2.3 and the name app1.2. The join is inner, so
     * packages without software are excluded. The page total is written to the given PageInfo,
     * which must not be null.
     */
    List<IotSoftwareApk> findApkByProductIdAndNameOrVersion(String softwareId,String apkNameOrVersion,Pageable pageable,PageInfo page){
        Specification<IotSoftwareApk> specification = new Specification<IotSoftwareApk>() {
            @Override
            public Predicate toPredicate(Root<IotSoftwareApk> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

                Predicate p1 = cb.like(root.get("softwareApkName"), "%"+apkNameOrVersion+"%");
                Predicate p2 = cb.like(root.get("apkVersion"), "%"+apkNameOrVersion+"%");
                Predicate p3 = cb.equal(root.join("iotSoftware").get("softwareId"), softwareId);
                return cb.and(p3,cb.or(p1,p2));
            }
        };
        Page<IotSoftwareApk> apkPage = iotSoftwareApkRepository.findAll(specification,pageable);
        page.setTotalNumber(apkPage.getTotalElements());
        return apkPage.getContent();
    }
    /**
     * Same paging and total handling as above, matching on the software entry only.
     */
    List<IotSoftwareApk> findApkByProductId(String softwareId,Pageable pageable,PageInfo page){
        Specification<IotSoftwareApk> specification = new Specification<IotSoftwareApk>() {
            @Override
            public Predicate toPredicate(Root<IotSoftwareApk> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Predicate p3 = cb.equal(root.join("iotSoftware").get("softwareId"), softwareId);
                return cb.and(p3);
            }
        };
        Page<IotSoftwareApk> apkPage = iotSoftwareApkRepository.findAll(specification,pageable);
        page.setTotalNumber(apkPage.getTotalElements());
        return apkPage.getContent();
    }
    /**
     * Matches packages whose name or version contains the term, among packages that have a
     * software entry. With an empty term no like predicate is added, and JPA treats an OR of no
     * predicates as false, so nothing matches.
     */
    List<IotSoftwareApk> findApkByNameOrVersion(String apkNameOrVersion,Pageable pageable,PageInfo page){
        Specification<IotSoftwareApk> specification = new Specification<IotSoftwareApk>() {
            @Override
            public Predicate toPredicate(Root<IotSoftwareApk> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<>();
                if(!StringUtils.isEmpty(apkNameOrVersion)){
                    list.add(cb.like(root.get("softwareApkName"), "%"+apkNameOrVersion+"%"));
                }
                if(!StringUtils.isEmpty(apkNameOrVersion)){
                    list.add(cb.like(root.get("apkVersion"), "%"+apkNameOrVersion+"%"));
                }
                // The join is inner, so this also drops packages without a software entry.
                Predicate predicate = cb.isNotNull(root.join("iotSoftware").get("softwareId"));
                Predicate[] p = new Predicate[list.size()];
                return cb.and(predicate,cb.or(list.toArray(p)));
            }
        };

        Page<IotSoftwareApk> apkPage = iotSoftwareApkRepository.findAll(specification,pageable);
        page.setTotalNumber(apkPage.getTotalElements());
        return apkPage.getContent();
    }
    /**
     * Encodes which inputs are present: 1 for neither, 2 for only productId, 3 for only the term,
     * 4 for both.
     */
    private String justifyCondition(String productId, String apkNameOrVersion){
        if(StringUtils.isEmpty(productId) && StringUtils.isEmpty(apkNameOrVersion)){
            return "1";
        } else if(StringUtils.isEmpty(productId) && !StringUtils.isEmpty(apkNameOrVersion)){
            return "3";
        } else if(!StringUtils.isEmpty(productId) && StringUtils.isEmpty(apkNameOrVersion)){
            return "2";
        }else{
            return "4";
        }
    }

    /**
     * Loads the record by primary key and flattens it, together with its software entry, into one
     * DTO. A null id, a missing record or a record without software each throw a BaseException, so
     * packages uploaded without a softwareId cannot be read here. The spec name comes from a
     * resource spec lookup when the software has a product id, and falls back to empty text when
     * that lookup returns null.
     */
    @Override
    public IotSoftwareApkDto findSoftwareApkById(Long softWareApkId) {
        // Spring's isEmpty on an object is true only for null here, since a Long is never empty
        // text.
        if(StringUtils.isEmpty(softWareApkId)){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("softwareApkId"));
        }
        Optional<IotSoftwareApk> o = iotSoftwareApkRepository.findById(softWareApkId);
        IotSoftwareApk iotSoftwareApk = o.isPresent()? o.get():null;
        if(iotSoftwareApk == null){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("softwareApkId"));
        }
        IotSoftware iotSoftware = iotSoftwareApk.getIotSoftware();
        IotSoftwareApkDto iotSoftwareApkDto = new IotSoftwareApkDto();

        if(iotSoftware ==null){
            throw new BaseException("该升级文件无效");
        }
        iotSoftwareApkDto.setSoftwareApkId(iotSoftwareApk.getSoftwareApkId()+"");
        iotSoftwareApkDto.setSoftwareApkName(iotSoftwareApk.getSoftwareApkName());
        iotSoftwareApkDto.setApkVersion(iotSoftwareApk.getApkVersion());
        iotSoftwareApkDto.setFileSize(iotSoftwareApk.getFileSize());
        iotSoftwareApkDto.setApkUrl(iotSoftwareApk.getApkUrl());
        iotSoftwareApkDto.setCreateDate(iotSoftwareApk.getCreateDate());
        iotSoftwareApkDto.setApkStatus(iotSoftwareApk.getApkStatus());
        iotSoftwareApkDto.setCpu(iotSoftwareApk.getCpu());
        iotSoftwareApkDto.setDevelopmentLanguage(iotSoftwareApk.getDevelopmentLanguage());
        iotSoftwareApkDto.setCommProtocolType(iotSoftwareApk.getCommProtocolType());

        iotSoftwareApkDto.setApplicationType(iotSoftware.getApplicationType());
        iotSoftwareApkDto.setName(iotSoftware.getName());
        iotSoftwareApkDto.setSoftwareUrl(iotSoftware.getUrl());
        if (iotSoftware.getProductId() != null){
            iotSoftwareApkDto.setProductId(iotSoftware.getProductId().toString());
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(iotSoftware.getProductId());
            iotSoftwareApkDto.setSpecName(resourceSpec == null ? "" : resourceSpec.getSpecName());
        }

        iotSoftwareApkDto.setApplicationVersion(iotSoftware.getApplicationVersion());
        iotSoftwareApkDto.setSoftwareId(iotSoftware.getSoftwareId());
        iotSoftwareApkDto.setApkVersionDesc(iotSoftwareApk.getApkVersionDesc());
        iotSoftwareApkDto.setInputParam(iotSoftwareApk.getInputParam());
        iotSoftwareApkDto.setOutputParam(iotSoftwareApk.getOutputParam());
        iotSoftwareApkDto.setStartupParam(iotSoftwareApk.getStartupParam());
        iotSoftwareApkDto.setApkType(iotSoftwareApk.getApkType());
        return iotSoftwareApkDto;
    }

    /**
     * Selects status 1 packages, optionally for one product, of the given software type or of type
     * 1 when none is given. From those rows it keeps the ones newer than originalVersion, or all
     * rows when that is empty, and returns the highest. It returns null when no row qualifies. All
     * matching rows are read, because the choice is made in Java.
     */
    @Override
    public LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto) {

        CheckSqlInjection.checkObject(softwareUpdateRecordDto);
        StringBuilder sql = new StringBuilder("select a.APK_FILE_MD5 as softwareFileMd5, a.SOFTWARE_APK_NAME as softwareName, a.APK_VERSION as softwareVersion, a.SOFTWARE_APK_ID as softwareId, s.SOFTWARE_URL as softwareUrl ,a.apk_type apkType from iot_software_apk a left join iot_software s on a.SOFTWARE_ID = s.SOFTWARE_ID where a.SOFTWARE_STATUS = 1  ");
        Map<String, Object> params = new HashMap<>();
        if (softwareUpdateRecordDto.getProductId() != null) {
            sql.append(" and s.PRODUCT_ID = :productId");
            params.put("productId", softwareUpdateRecordDto.getProductId());
        }
        if (!StringUtils.isEmpty(softwareUpdateRecordDto.getSoftwareType())) {
            sql.append(" and s.SOFTWARE_TYPE = :softwareType");
            params.put("softwareType", softwareUpdateRecordDto.getSoftwareType());
        } else {
            sql.append(" and s.SOFTWARE_TYPE = 1");
        }
        // The loop below keeps the earlier row when versions compare equal, so this text ordering
        // only settles ties.
        sql.append(" order by a.APK_VERSION desc ");
        Query query = entityManager.createNativeQuery(sql.toString());
        setParameters(query, params);
        query.unwrap(SQLQuery.class).addScalar("softwareFileMd5", StandardBasicTypes.STRING)
                .addScalar("softwareName", StandardBasicTypes.STRING).addScalar("softwareVersion", StandardBasicTypes.STRING)
                .addScalar("softwareId", StandardBasicTypes.STRING)
                .addScalar("softwareUrl", StandardBasicTypes.STRING)
                .addScalar("apkType", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(LatestSoftwareDto.class));
        // Rows map to LatestSoftwareDto by alias; its softwareId carries the package id, not the
        // software entry id.
        List<LatestSoftwareDto> list = query.getResultList();
        // Versions are compared part by part as numbers, so 1.10.0 is newer than 1.9.0.
        String originalVersion = softwareUpdateRecordDto.getOriginalVersion();
        LatestSoftwareDto latest = null;
        for (LatestSoftwareDto dto : list) {
            // Example with originalVersion 1.2: rows 1.10, 1.3 and 1.2 give 1.10, because 1.2 is
            // not newer and 1.10 beats 1.3.
            if ((StringUtils.isEmpty(originalVersion) || compareVersion(dto.getSoftwareVersion(), originalVersion) > 0)
                    && (latest == null || compareVersion(dto.getSoftwareVersion(), latest.getSoftwareVersion()) > 0)) {
                latest = dto;
            }
        }
        return latest;
    }

    // A missing version is the oldest; a part that is not a number is compared as text.
    private static int compareVersion(String left, String right) {
        // Two nulls are equal, and a null sorts below any version.
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        String[] leftParts = left.split("\\."), rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            // The shorter version is padded with 0 parts, so 1.2 equals 1.2.0.
            String l = i < leftParts.length ? leftParts[i] : "0", r = i < rightParts.length ? rightParts[i] : "0";
            // Digit-only parts compare as BigInteger, so long parts cannot overflow; otherwise
            // String.compareTo decides. For example 1.a is below 1.b, and 1.10 against 1.9a
            // compares the text 10 with 9a, which puts 1.10 first.
            int result = l.matches("\\d+") && r.matches("\\d+") ? new BigInteger(l).compareTo(new BigInteger(r)) : l.compareTo(r);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Loads the stored record by softwareApkId and copies every other property from the argument
     * onto it, keeping the stored software link and creation date. BeanUtils copies null values
     * too, so any property left null in the argument clears the stored one.
     */
    @Override
    public void updateIotSoftwareApk(IotSoftwareApk iotSoftwareApk) {
        IotSoftwareApk storedApk = iotSoftwareApkRepository.findBySoftwareApkId(iotSoftwareApk.getSoftwareApkId());
        if (storedApk == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("softwareApkId"));
        }
        BeanUtils.copyProperties(iotSoftwareApk, storedApk, "iotSoftware", "createDate");
        iotSoftwareApkRepository.save(storedApk);
    }

    /**
     * Creates the record for a plain upload with only name, path, description and size, plus a
     * software link when softwareId is given. Status "0" keeps the record out of
     * findLatestSoftwareApk until updateIotSoftwareApkStatus sets "1".
     */
    private IotSoftwareApk saveIotSoftwareApkOne(IotSoftwareApkDto iotSoftwareApkDto){
        IotSoftwareApk iotSoftwareApk = new IotSoftwareApk();
        iotSoftwareApk.setSoftwareApkName(iotSoftwareApkDto.getSoftwareApkName());
        iotSoftwareApk.setApkUrl(iotSoftwareApkDto.getApkUrl());
        iotSoftwareApk.setApkVersionDesc(iotSoftwareApkDto.getApkVersionDesc());
        iotSoftwareApk.setFileSize(iotSoftwareApkDto.getFileSize());
        iotSoftwareApk.setApkStatus("0");
        if(iotSoftwareApkDto.getSoftwareId() != null){
            IotSoftware iotSoftware = iotSoftwareService.findById(iotSoftwareApkDto.getSoftwareId());
            iotSoftwareApk.setIotSoftware(iotSoftware);
        }
        return iotSoftwareApkRepository.save(iotSoftwareApk);
    }

    /**
     * Copies the upload to apkUrl in 4096-byte chunks while feeding the same bytes into an MD5
     * digest, so the input is read once. An IOException is logged and rethrown as a BaseException.
     * Both streams are closed in finally, and a failure to close is only logged.
     */
    void saveFile(MultipartFile multipartFile,IotSoftwareApkDto iotSoftwareApkDto) throws NoSuchAlgorithmException {
        byte[] buffer = new byte[4096];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        OutputStream fos = null;
        InputStream fis = null;
        try{
            File file = new File(iotSoftwareApkDto.getApkUrl());
            // FileOutputStream creates or truncates the file. A missing parent directory raises an
            // IOException, which ends in the BaseException below.
            fos = new FileOutputStream(file);
            fis = multipartFile.getInputStream();

            int len = 0;
            while ((len = fis.read(buffer)) != -1){
                fos.write(buffer,0,len);
                md5.update(buffer, 0, len);
            }
            fos.flush();
        }catch (IOException e){
            log.error(e.getMessage());
            throw new BaseException("保存文件失败");
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }catch (IOException e){
                log.error(e.getMessage());
            }
        }
        // Signum 1 makes the digest a positive number. toString(16) omits leading zeros, so the
        // hex text can be shorter than 32 characters.
        BigInteger MD5Bi = new BigInteger(1, md5.digest());
        iotSoftwareApkDto.setApkFileMd5(MD5Bi.toString(16));
    }


    /**
     * Lists packages joined to their software entry, so records without software are excluded. The
     * package name matches anywhere, but the software name only as a prefix: name cam matches
     * camera but not webcam. The other filters are exact, and paging works as in
     * findSoftwareApkList.
     */
    @Override
    public List<ApkPageRespDto> findSoftwareApkListWithSoftware(IotSoftwareApkDto iotSoftwareApkDto, PageInfo page) {

        CheckSqlInjection.checkObject(iotSoftwareApkDto);


        StringBuilder stringBuilder = new StringBuilder("select isa.SOFTWARE_APK_ID as softwareApkId " +
                ",isa.SOFTWARE_APK_NAME as softwareApkName,isa.DEPENDENCY as dependency,isa.SOFTWARE_STATUS as apkStatus, isa.CPU as cpu, isa.DEVELOP_LANGUAGE as developmentLanguage, isa.PROTOCOL as commProtocolType," +

                "iso.APPLICATION_TYPE as applicationType, " +
                "                isa.apk_version as apkVersion, isa.create_date as createDate,iso.SOFTWARE_NAME as name, iso.SOFTWARE_ID as softwareId, isa.apk_version_desc as apkVersionDesc,isa.STARTUP_PARAM as startupParam," +
                "isa.input_param as inputParam,isa.apk_url as apkUrl,isa.output_param as outputParam,isa.script as script,isa.apk_type apkType " +
                "                 from iot_software_apk isa " +
                "                inner join iot_software iso  on iso.SOFTWARE_ID  = isa.software_id " +
                "                WHERE 1=1   ");

        // 判断条件
        Map<String, Object> params = new HashMap<>();
        // Each filter is applied only when its value is present, so an empty DTO lists every
        // package that has a software entry.
        if(iotSoftwareApkDto.getSoftwareType() != null && !iotSoftwareApkDto.getSoftwareType().equals("")){
            stringBuilder.append(" AND iso.SOFTWARE_TYPE = :softwareType");
            params.put("softwareType", iotSoftwareApkDto.getSoftwareType());
        }
        if(iotSoftwareApkDto.getSoftwareId() != null && !iotSoftwareApkDto.getSoftwareId().equals("")){
            stringBuilder.append(" AND isa.software_id = :softwareId");
            params.put("softwareId", iotSoftwareApkDto.getSoftwareId());
        }
        if(iotSoftwareApkDto.getSoftwareApkName() != null && !iotSoftwareApkDto.getSoftwareApkName().equals("")){
            stringBuilder.append(" AND isa.SOFTWARE_APK_NAME like :softwareApkName");
            params.put("softwareApkName", "%" + iotSoftwareApkDto.getSoftwareApkName() + "%");
        }
        if(iotSoftwareApkDto.getName() != null && !iotSoftwareApkDto.getName().equals("")){
            stringBuilder.append(" AND iso.SOFTWARE_NAME like :name");
            params.put("name", iotSoftwareApkDto.getName() + "%");
        }
        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftwareApkDto.getApplicationType())){
            stringBuilder.append(" AND iso.APPLICATION_TYPE = :applicationType");
            params.put("applicationType", iotSoftwareApkDto.getApplicationType());
        }
        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftwareApkDto.getDevelopmentLanguage())){
            stringBuilder.append(" AND isa.DEVELOP_LANGUAGE = :developmentLanguage");
            params.put("developmentLanguage", iotSoftwareApkDto.getDevelopmentLanguage());
        }
        if(!org.apache.commons.lang.StringUtils.isEmpty(iotSoftwareApkDto.getCommProtocolType())){
            stringBuilder.append(" AND isa.PROTOCOL = :commProtocolType");
            params.put("commProtocolType", iotSoftwareApkDto.getCommProtocolType());
        }

        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        setParameters(query, params);
        query.unwrap(SQLQuery.class).addScalar("softwareApkId", StandardBasicTypes.STRING)
                .addScalar("softwareApkName", StandardBasicTypes.STRING).addScalar("dependency", StandardBasicTypes.STRING)
                .addScalar("apkStatus", StandardBasicTypes.STRING).addScalar("createDate", StandardBasicTypes.TIMESTAMP)
                .addScalar("apkVersion", StandardBasicTypes.STRING).addScalar("name", StandardBasicTypes.STRING)
                .addScalar("cpu", StandardBasicTypes.STRING).addScalar("developmentLanguage", StandardBasicTypes.STRING)
                .addScalar("commProtocolType", StandardBasicTypes.STRING).addScalar("applicationType", StandardBasicTypes.STRING)
                .addScalar("softwareId", StandardBasicTypes.STRING).addScalar("startupParam", StandardBasicTypes.STRING)
                .addScalar("inputParam", StandardBasicTypes.STRING).addScalar("outputParam", StandardBasicTypes.STRING)
                .addScalar("script", StandardBasicTypes.STRING).addScalar("apkVersionDesc", StandardBasicTypes.STRING)
                .addScalar("apkType", StandardBasicTypes.STRING).addScalar("apkUrl", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ApkPageRespDto.class));
        if (page != null) {
            query.setFirstResult(page.getPageSize() * page.getPageNumber());
            query.setMaxResults(page.getPageSize());
            page.setTotalNumber(countRows(sqlStr, params));
        }

        List<ApkPageRespDto> apkList = query.getResultList();


        return apkList;
    }

    /**
     * Public, Long-typed form of the private lookup by software id, without the injection check
     * and without paging. A null id returns null.
     */
    @Override
    public List<ApkPageRespDto> findSoftwareApkListBySoftwareId(Long softwareId) {

        if(null == softwareId){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("select isa.SOFTWARE_ID as softwareId , isa.SOFTWARE_APK_ID as softwareApkId " +
                ",isa.SOFTWARE_APK_NAME as softwareApkName,isa.DEPENDENCY as dependency,isa.SOFTWARE_STATUS as apkStatus, isa.CPU as cpu, isa.DEVELOP_LANGUAGE as developmentLanguage, isa.PROTOCOL as commProtocolType," +

                "                isa.apk_version as apkVersion, isa.create_date as createDate, isa.apk_version_desc as apkVersionDesc,isa.STARTUP_PARAM as startupParam," +
                "isa.input_param as inputParam,isa.apk_url as apkUrl,isa.output_param as outputParam,isa.script as script,isa.apk_type apkType " +
                "                 from iot_software_apk isa " +
                "                 WHERE 1=1   ");

        // 判断条件
        stringBuilder.append(" AND  isa.software_id = :softwareId");

        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // Binds the Long directly, while the private variant binds the id as text.
        query.setParameter("softwareId", softwareId);
        query.unwrap(SQLQuery.class).addScalar("softwareApkId", StandardBasicTypes.STRING)
                .addScalar("softwareApkName", StandardBasicTypes.STRING).addScalar("dependency", StandardBasicTypes.STRING)
                .addScalar("apkStatus", StandardBasicTypes.STRING).addScalar("createDate", StandardBasicTypes.TIMESTAMP)
                .addScalar("apkVersion", StandardBasicTypes.STRING)
                .addScalar("cpu", StandardBasicTypes.STRING).addScalar("commProtocolType", StandardBasicTypes.STRING)
                .addScalar("softwareId", StandardBasicTypes.STRING).addScalar("startupParam", StandardBasicTypes.STRING)
                .addScalar("inputParam", StandardBasicTypes.STRING).addScalar("outputParam", StandardBasicTypes.STRING)
                .addScalar("script", StandardBasicTypes.STRING).addScalar("apkVersionDesc", StandardBasicTypes.STRING)
                .addScalar("apkType", StandardBasicTypes.STRING).addScalar("apkUrl", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ApkPageRespDto.class));

        List<ApkPageRespDto> apkList = query.getResultList();


        return apkList;
    }
}
