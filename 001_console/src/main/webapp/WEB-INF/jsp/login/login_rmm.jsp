<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<p>License: <c:out value="${applicationScope.LICENSE_TYPE}"/></p>
<spring:hasBindErrors name="adminTO">
  <ul class="errors">
    <c:forEach items="${errors.allErrors}" var="error">
      <li><spring:message message="${error}" htmlEscape="true"/></li>
    </c:forEach>
  </ul>
</spring:hasBindErrors>
<form method="post" action="${pageContext.request.contextPath}/loginRMM.do">
  <label>User name <input type="text" name="userName" value="<c:out value='${adminTO.userName}'/>"/></label><br/>
  <label>Password <input type="password" name="password"/></label><br/>
  <label>Domain <input type="text" name="domainName" value="<c:out value='${adminTO.domainName}'/>"/></label><br/>
  <input type="submit" value="Log in"/>
</form>
</body>
</html>
