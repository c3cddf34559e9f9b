package com.lanretro.sepm.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void splitsAtTheLastAt() {
        assertEquals("admin", StringUtil.extractUserName("admin@Default"));
        assertEquals("Default", StringUtil.extractDomainName("admin@Default"));
        assertEquals("jo@mail", StringUtil.extractUserName("jo@mail@Default"));
        assertEquals("Default", StringUtil.extractDomainName("jo@mail@Default"));
    }

    @Test
    public void noAtMeansNoDomain() {
        assertEquals("admin", StringUtil.extractUserName("admin"));
        assertNull(StringUtil.extractDomainName("admin"));
    }
}
