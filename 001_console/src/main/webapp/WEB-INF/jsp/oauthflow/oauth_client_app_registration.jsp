<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="oauth" value="${pageContext.request.contextPath}/oauth"/>
<!DOCTYPE html>
<html>
<head><title>Client applications</title></head>
<body>
<h1>Client applications</h1>
<p><a href="${pageContext.request.contextPath}/logoutRMM.do">Log out</a></p>
<c:if test="${not empty errorMessages}">
  <p class="errors"><c:out value="${errorMessages}"/></p>
</c:if>
<form method="post" action="${oauth}/saveClientApp.do">
  <label>Application name <input type="text" name="appName"/></label>
  <input type="submit" value="Add"/>
</form>
<form method="post" action="${oauth}/viewClientApps.do">
  <table>
    <tr><th></th><th>Application</th><th>Client id</th><th>Client secret</th><th>Status</th><th>Enabled</th><th>Activation code</th></tr>
    <c:forEach items="${clientApps}" var="app">
      <tr>
        <td><input type="checkbox" name="selectedApps" value="<c:out value='${app.clientId}'/>"/></td>
        <td><c:out value="${app.appName}"/></td>
        <td><c:out value="${app.clientId}"/></td>
        <td><c:out value="${app.clientSecret}"/></td>
        <td><c:out value="${app.status}"/></td>
        <td><c:out value="${app.enabled}"/></td>
        <td><c:if test="${app.status == 'PENDING'}"><c:out value="${app.activationCode}"/></c:if></td>
      </tr>
    </c:forEach>
  </table>
  <button type="submit" formaction="${oauth}/deleteClientApps.do">Delete</button>
  <button type="submit" formaction="${oauth}/enableClientApps.do">Enable</button>
  <button type="submit" formaction="${oauth}/disableClientApps.do">Disable</button>
</form>
</body>
</html>
