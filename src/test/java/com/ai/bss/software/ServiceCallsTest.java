/*
 * Exercises the software and apk service beans against the database that the base class exposes
 * through jdbc and count. Each test writes rows through the services, then checks them both
 * through the services and with direct SQL. The cases cover the gateway save that replaces a
 * same-named software, paging, detail lookup and renaming, and the product version lookup with the
 * apk list.
 */
package com.ai.bss.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The service calls that other parts of the platform make on the beans.
 */
public class ServiceCallsTest extends ServiceTestBase {
    @Autowired
    IotSoftwareService iotSoftwareService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;

    /**
     * Builds an unsaved software with version 1.0; the type is a SoftwareTypeEnum value written as
     * text.
     */
    private IotSoftware software(String name, String type) {
        IotSoftware software = new IotSoftware();
        software.setName(name);
        software.setType(type);
        software.setApplicationVersion("1.0");
        return software;
    }

    @Test
    public void gatewaySaveReplacesTheSameName() {
        iotSoftwareService.saveIotSoftwareForGateWay(software("gw-app", "2"));
        // The second save under the same name must leave a single row, whose id is the one this
        // call returns, and a single apk row for that name.
        IotSoftware second = iotSoftwareService.saveIotSoftwareForGateWay(software("gw-app", "2"));
        assertEquals(1, count("select count(*) from iot_software where SOFTWARE_NAME = 'gw-app'"));
        assertEquals(second.getSoftwareId(), jdbc.queryForObject("select SOFTWARE_ID from iot_software where SOFTWARE_NAME = 'gw-app'", Long.class));
        assertEquals(1, count("select count(*) from iot_software_apk where SOFTWARE_NAME = 'gw-app'"));
    }

    @Test
    public void softwarePageDetailRenameAndProductLookup() {
        IotSoftware driver = iotSoftwareService.saveIotSoftware(software("sp-driver", "4"));
        iotSoftwareService.saveIotSoftware(software("sp-plugin", "5"));
        IotSoftware filter = new IotSoftware();
        filter.setName("sp-");
        PageInfo page = new PageInfo(0, 10);
        // The name fragment sp- matches both saved names, and the service writes the match total
        // back into the PageInfo it was given.
        List<ApkPageRespDto> all = iotSoftwareService.getSoftwaresForPage(filter, page);
        assertEquals(Long.valueOf(2), page.getTotalNumber());
        assertEquals(2, all.size());
        // Adding type 4 narrows the same filter to the driver; this call gets a fresh PageInfo.
        filter.setType("4");
        List<ApkPageRespDto> drivers = iotSoftwareService.getSoftwaresForPage(filter, new PageInfo(0, 10));
        assertEquals(1, drivers.size());
        // The listed apk version equals the applicationVersion of 1.0 set in software().
        assertEquals("1.0", drivers.get(0).getApkVersion());

        assertEquals("sp-driver", iotSoftwareService.getSoftwareDetail(driver.getSoftwareId()).getName());

        IotSoftware renamed = iotSoftwareService.findById(driver.getSoftwareId());
        // Renaming to another software's name must throw BaseException; a name nobody uses then
        // saves.
        renamed.setName("sp-plugin");
        try {
            iotSoftwareService.updateIotSoftWare(renamed);
            fail();
        } catch (BaseException expected) {
            assertEquals("名称重复", expected.getMessage());
        }
        renamed.setName("sp-driver-2");
        iotSoftwareService.updateIotSoftWare(renamed);
        assertEquals("sp-driver-2", iotSoftwareService.findById(driver.getSoftwareId()).getName());

        // Product 77 with type 4 must lead back to this software through findByProductIdAndType.
        IotSoftware product = software("sp-product", "4");
        product.setProductId(77L);
        iotSoftwareService.saveIotSoftware(product);
        assertEquals("sp-product", iotSoftwareService.findByProductIdAndType(77L, "4").getName());
    }

    @Test
    public void productVersionsLatestAndList() {
        // The spec row with id 501 supplies the specName that the apk list later reports for
        // product 501.
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME) values (?, ?)", 501L, "gateway-501");
        IotSoftwareApkDto first = new IotSoftwareApkDto();
        first.setProductId("501");
        first.setSoftwareApkName("fw-501");
        first.setApkVersion("1.9.0");
        // No softwareId is set, so this save goes through productId 501; the software it ends up
        // under is reused for the second version.
        Long softwareId = iotSoftwareApkService.saveIotSoftwareApk(first).getIotSoftware().getSoftwareId();
        IotSoftwareApkDto second = new IotSoftwareApkDto();
        second.setSoftwareId(softwareId);
        second.setSoftwareApkName("fw-501-b");
        second.setApkVersion("1.10.0");
        iotSoftwareApkService.saveIotSoftwareApk(second);

        SoftwareUpdateRecordDto record = new SoftwareUpdateRecordDto();
        record.setProductId(501L);
        record.setOriginalVersion("1.0.0");
        // Against 1.0.0 and 1.9.0 the newest is 1.10.0, which holds only if parts are compared as
        // numbers: the second parts, 10 and 9, decide, whereas as strings 1.9.0 sorts higher. At
        // 1.10.0 nothing is newer, so the result is null.
        assertEquals("1.10.0", iotSoftwareApkService.findLatestSoftwareApk(record).getSoftwareVersion());
        record.setOriginalVersion("1.9.0");
        assertEquals("1.10.0", iotSoftwareApkService.findLatestSoftwareApk(record).getSoftwareVersion());
        record.setOriginalVersion("1.10.0");
        assertNull(iotSoftwareApkService.findLatestSoftwareApk(record));

        IotSoftwareApkDto filter = new IotSoftwareApkDto();
        filter.setProductId("501");
        PageInfo page = new PageInfo(0, 10);
        List<ApkPageRespDto> rows = iotSoftwareApkService.findSoftwareApkList(filter, page);
        // The product shows three rows after two apk saves, and the first row's specName comes
        // from cb_spec.
        assertEquals(Long.valueOf(3), page.getTotalNumber());
        assertEquals("gateway-501", rows.get(0).getSpecName());
    }
}
