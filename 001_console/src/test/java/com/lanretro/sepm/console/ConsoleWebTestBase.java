/*
 * Shared harness for the console web tests. It loads the same Spring context hierarchy the console
 * deploys, puts the security filter chain and the admin context filter in front of a MockMvc, and
 * offers helpers for requests, login, partner registration, and reading JSON or messages.
 * Subclasses reach a starting state with loggedIn() or approvedPartnerClient(), then use at() or
 * json() so URLs carry /sepm. The Spring test runner caches the context across classes, so data
 * made by one test stays visible to later ones unless a test dirties the context.
 */
package com.lanretro.sepm.console;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailManager;

import java.util.Map;

import javax.servlet.Filter;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The console as web.xml joins it: the root and servlet contexts from WEB-INF/spring, the
 * security filter chain, then the admin context filter, at the context path /sepm.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration({"file:src/main/webapp/WEB-INF/spring/applicationContext.xml",
                "file:src/main/webapp/WEB-INF/spring/security.xml"}),
        @ContextConfiguration("file:src/main/webapp/WEB-INF/spring/sepm-servlet.xml")})
public abstract class ConsoleWebTestBase {
    // This partner code must match a partner known to the loaded context, because the registration
    // tests expect 201 with it.
    protected static final String PARTNER = "PARTNER1";
    protected static final String LIST_VIEW = "/WEB-INF/jsp/oauthflow/oauth_client_app_registration.jsp";

    @Autowired
    protected WebApplicationContext wac;
    @Autowired
    protected OauthClientDetailManager clientDetailMgr;
    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        // The MockMvc is rebuilt before each test, so no request state carries over, though the
        // context and its data do.
        mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(wac.getBean("springSecurityFilterChain", Filter.class),
                wac.getBean("adminContextFilter", Filter.class)).build();
    }

    /** A request as the servlet container passes it on: context path /sepm, servlet path the rest. */
    protected static MockHttpServletRequestBuilder at(HttpMethod method, String url) {
        // The query is cut off for the servlet path, so "/oauth/authorize?x=1" gets servlet path
        // /oauth/authorize; path-based security rules and mappings then see the URL as it is
        // deployed.
        return request(method, "/sepm" + url).contextPath("/sepm").servletPath(url.split("\\?")[0]);
    }

    protected static MockHttpServletRequestBuilder json(HttpMethod method, String url, String body) {
        // Sends and accepts JSON; GET lookups pass an empty body.
        return at(method, url).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
    }

    // Posts the login form as admin of domain Default and returns the result without expectations,
    // so callers can inspect failures as well.
    protected MvcResult login(MockHttpSession session, String password) throws Exception {
        return mvc.perform(at(HttpMethod.POST, "/loginRMM.do").session(session).param("userName", "admin")
                .param("password", password).param("domainName", "Default")).andReturn();
    }

    /** The session that a login gives: the login replaces the session it was made on. */
    protected MockHttpSession loggedIn() throws Exception {
        MvcResult result = login(new MockHttpSession(), "admin");
        // A successful login redirects to the client-app list; any other outcome fails the test
        // here.
        Assert.assertEquals("/sepm/oauth/viewClientApps.do", result.getResponse().getRedirectedUrl());
        return (MockHttpSession) result.getRequest().getSession(false);
    }

    /** Registers an application through the partner call and approves it: {client id, secret}. */
    protected String[] approvedPartnerClient(String appName) throws Exception {
        Map<String, Object> created = body(mvc.perform(json(HttpMethod.POST, "/oauth/application?partner_code=" + PARTNER,
                "{\"application_name\":\"" + appName + "\"}")).andExpect(status().isCreated()).andReturn());
        String id = (String) created.get("client_id");
        String secret = (String) created.get("client_secret");
        // The activation code is read from the manager rather than from the creation response.
        String code = clientDetailMgr.getClientDetail(id).getActivationCode();
        mvc.perform(json(HttpMethod.POST, "/oauth/application/" + id + "/approval?partner_code=" + PARTNER,
                "{\"client_secret\":\"" + secret + "\",\"activation_code\":\"" + code + "\"}")).andExpect(status().isOk());
        return new String[] {id, secret};
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> body(MvcResult result) throws Exception {
        // Parses the whole response body as a JSON object; a body that is not an object throws.
        return new ObjectMapper().readValue(result.getResponse().getContentAsString(), Map.class);
    }

    protected static String message(String key) {
        // A key with no message fails here, so a renamed key shows up as this failure and not as a
        // confusing mismatch.
        String message = ServerUtil.getResourceBundle().getMessage(key);
        Assert.assertNotNull("no message for key " + key, message);
        return message;
    }

    protected static ResultMatcher redirectEndsWith(final String suffix) {
        return new ResultMatcher() {
            public void match(MvcResult result) {
                String url = result.getResponse().getRedirectedUrl();
                Assert.assertTrue("redirect to " + url, url != null && url.endsWith(suffix));
            }
        };
    }
}
