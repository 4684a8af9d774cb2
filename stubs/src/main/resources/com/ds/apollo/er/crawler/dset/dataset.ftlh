<#-- Stand-in for the ER crawler data set report template: the data set's properties and its records. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Data set ${id}</title>
<style>table{border-collapse:collapse}th,td{border:1px solid #999;padding:2px 6px;text-align:left}</style>
</head>
<body>
<h1>Data set ${id}</h1>
<h2>Properties</h2>
<table>
<#list properties as name, value>
<tr><th>${name}</th><td>${value}</td></tr>
</#list>
</table>
<h2>Records (${records?size})</h2>
<table>
<tr><th>Kind</th><th>Id</th><th>Modification time</th></tr>
<#list records as record>
<tr><td>${record.kind}</td><td>${record.id}</td><td>${record.modificationTimeInEpochMilli?number_to_datetime?iso_utc}</td></tr>
</#list>
</table>
</body>
</html>
