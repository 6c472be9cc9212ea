<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the cards' XML (Cards, an optional info, Card elements of named fields) into an HTML
     page with one table: a header row of the field names, then one row a card. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"
      doctype-public="-//W3C//DTD HTML 4.01//EN" doctype-system="http://www.w3.org/TR/html4/strict.dtd"/>
  <xsl:param name="title"/>
  <xsl:param name="date"/>

  <xsl:template match="/Cards">
    <html>
      <head>
        <title><xsl:value-of select="$title"/></title>
        <style type="text/css">
          body { font-family: sans-serif; }
          table { border-collapse: collapse; }
          th, td { border: 1px solid #999; padding: 2px 8px; text-align: left; vertical-align: top; }
          th { background: #eee; }
          td, .info { white-space: pre-wrap; }
          .date { color: #666; font-size: smaller; }
        </style>
      </head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <xsl:apply-templates select="info"/>
        <table>
          <tr>
            <xsl:for-each select="Card[1]/field">
              <th><xsl:value-of select="@name"/></th>
            </xsl:for-each>
          </tr>
          <xsl:for-each select="Card">
            <tr>
              <xsl:for-each select="field">
                <td><xsl:value-of select="."/></td>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
        <p class="date"><xsl:value-of select="$date"/></p>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="info">
    <p class="info"><xsl:value-of select="."/></p>
  </xsl:template>
</xsl:stylesheet>
