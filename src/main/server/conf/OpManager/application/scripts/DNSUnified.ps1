<#
.SYNOPSIS
    Runs DNS Server cmdlets on a Windows DNS server over WinRM for the IP address manager.
.DESCRIPTION
    Input: -DeviceName (the DNS server), and the environment the caller sets: UNAME and PWD (the
    credentials), AUTH (Kerberos or Negotiate), PROTOCOL (HTTP or HTTPS), PORT (the WinRM port) and
    JSONDATA, the Base64 of a UTF-8 JSON array of cmdlet descriptors run in order:
      Method           the cmdlet, e.g. Get-DnsServerZone
      Action           GET: the results are the data (resource records in the record form below,
                       anything else as the GetOptions properties); GET-MULTIPLE: the results are
                       kept under the cmdlet's name in one object (resource records as an array);
                       ADD, UPDATE, DELETE, CONVERT: the cmdlet is run for its effect
      Params           the cmdlet's parameters (true turns a switch on when splatted)
      GetOptions       the properties to return
      ExpandProperty   the property whose value is returned instead of the object
      CheckCondition   [{Key, Value, Compare (Equal or NotEqual), SkipMethods}]: when the result's
                       Key compares so with Value, the later descriptors of those cmdlets are skipped
      NextMethod       with UpdateProperties: the record Method returns is copied, the properties
                       are changed in its RecordData and NextMethod replaces the old record with it
    Output on success: a "Data:" line, then the data as one JSON array. On error: ErrorType,
    ErrorCode (the Windows error code when there is one), Category, ErrorId and Message lines, and
    exit code 1. A record is {HostName, RecordType, RecordData (text), TTL (seconds), IsStatic,
    Timestamp (milliseconds since 1970, dynamic records only)}. Time spans go in as "d:h:m:s" text
    or {days, hours, minutes, seconds} objects.
#>
param(
    [Parameter(Mandatory = $true)][string]$DeviceName
)

$ErrorActionPreference = 'Stop'

function Write-ErrorLines($fields) {
    foreach ($name in 'ErrorType', 'ErrorCode', 'Category', 'ErrorId', 'Message') {
        if ($fields[$name]) {
            Write-Output ("${name}: " + ("$($fields[$name])" -replace '\r?\n', ' '))
        }
    }
}

# Runs on the DNS server; returns @{Data = <JSON text>} or @{Error = <the error's fields>}.
$remoteBlock = {
    param([string]$JsonText)
    $ErrorActionPreference = 'Stop'

    function ConvertTo-TimeSpan($value) {
        if ($value -is [string] -and $value -match '^(\d+):(\d+):(\d+):(\d+)$') {
            return New-TimeSpan -Days $Matches[1] -Hours $Matches[2] -Minutes $Matches[3] -Seconds $Matches[4]
        }
        if ($null -ne $value.days) {
            return New-TimeSpan -Days $value.days -Hours $value.hours -Minutes $value.minutes -Seconds $value.seconds
        }
        return $value
    }

    function Get-Params($step) {
        $params = @{}
        if ($step.Params) {
            foreach ($p in $step.Params.PSObject.Properties) {
                $value = $p.Value
                if ($p.Name -in 'RefreshInterval', 'NoRefreshInterval') {
                    $value = ConvertTo-TimeSpan $value
                } elseif ($value -is [array]) {
                    $value = [string[]]$value
                }
                $params[$p.Name] = $value
            }
        }
        return $params
    }

    function Format-RecordData($r) {
        $d = $r.RecordData
        switch ($r.RecordType) {
            'A' { return $d.IPv4Address.IPAddressToString }
            'AAAA' { return $d.IPv6Address.IPAddressToString }
            'CNAME' { return $d.HostNameAlias }
            'MX' { return "[$($d.Preference)][$($d.MailExchange)]" }
            'NS' { return $d.NameServer }
            'PTR' { return $d.PtrDomainName }
            'SRV' { return "[$($d.Priority)][$($d.Weight)][$($d.Port)][$($d.DomainName)]" }
            'SOA' { return "[$($d.SerialNumber)][$($d.PrimaryServer)][$($d.ResponsiblePerson)]" }
            default { return "$d" }
        }
    }

    function Format-Record($r) {
        $stamp = $null
        if ($null -ne $r.Timestamp) {
            $stamp = ([DateTimeOffset]$r.Timestamp.ToUniversalTime()).ToUnixTimeMilliseconds()
        }
        return [ordered]@{
            HostName   = $r.HostName
            RecordType = "$($r.RecordType)"
            RecordData = Format-RecordData $r
            TTL        = [int]$r.TimeToLive.TotalSeconds
            IsStatic   = ($null -eq $r.Timestamp)
            Timestamp  = $stamp
        }
    }

    # Addresses as text, so they come out as plain JSON strings.
    function Select-Plain($objects, $properties) {
        foreach ($o in $objects) {
            $out = [ordered]@{}
            foreach ($name in $properties) {
                $value = $o.$name
                if ($value -is [System.Net.IPAddress] -or ($value -is [array] -and $value.Count -gt 0 -and $value[0] -is [System.Net.IPAddress])) {
                    $value = @($value | ForEach-Object { $_.IPAddressToString })
                } elseif ($value -is [enum]) {
                    $value = "$value"
                }
                $out[$name] = $value
            }
            [pscustomobject]$out
        }
    }

    try {
        Import-Module DnsServer
        $steps = $JsonText | ConvertFrom-Json
        $data = New-Object System.Collections.ArrayList
        $multi = [ordered]@{}
        $skip = @()
        foreach ($step in $steps) {
            if ($skip -contains $step.Method) {
                continue
            }
            $params = Get-Params $step
            if ($step.NextMethod) {
                $old = & $step.Method @params | Select-Object -First 1
                $new = [ciminstance]::new($old)
                foreach ($p in $step.UpdateProperties.PSObject.Properties) {
                    $value = $p.Value
                    if ($p.Name -in 'RefreshInterval', 'RetryDelay', 'ExpireLimit', 'MinimumTimeToLive') {
                        $value = ConvertTo-TimeSpan $value
                    }
                    $new.RecordData.($p.Name) = $value
                }
                & $step.NextMethod -ZoneName $params['ZoneName'] -OldInputObject $old -NewInputObject $new | Out-Null
                continue
            }
            switch ($step.Action) {
                'GET' {
                    $results = @(& $step.Method @params)
                    if ($step.Method -eq 'Get-DnsServerResourceRecord') {
                        foreach ($r in $results) { [void]$data.Add((Format-Record $r)) }
                    } else {
                        foreach ($o in (Select-Plain $results $step.GetOptions)) { [void]$data.Add($o) }
                    }
                }
                'GET-MULTIPLE' {
                    $results = @(& $step.Method @params)
                    if ($step.ExpandProperty) {
                        $results = @($results | Select-Object -ExpandProperty $step.ExpandProperty)
                    }
                    $results = @(Select-Plain $results $step.GetOptions)
                    if ($step.Method -like '*ResourceRecord') {
                        $multi[$step.Method] = @($multi[$step.Method] | Where-Object { $_ }) + $results
                    } elseif ($results.Count -gt 0) {
                        $multi[$step.Method] = $results[0]
                    }
                    foreach ($cond in $step.CheckCondition) {
                        $value = "$($results[0].($cond.Key))"
                        $equal = $value -eq "$($cond.Value)"
                        if (($cond.Compare -eq 'Equal' -and $equal) -or ($cond.Compare -eq 'NotEqual' -and -not $equal)) {
                            $skip += $cond.SkipMethods
                        }
                    }
                }
                default {
                    & $step.Method @params | Out-Null
                }
            }
        }
        if ($multi.Count -gt 0) {
            [void]$data.Add([pscustomobject]$multi)
        }
        return @{ Data = (ConvertTo-Json -InputObject @($data) -Depth 8 -Compress) }
    } catch {
        # The DNS cmdlets report a Windows error as "WIN32 <code>,<cmdlet>".
        $code = $null
        if ("$($_.FullyQualifiedErrorId)" -match 'WIN32 (\d+)') {
            $code = $Matches[1]
        }
        return @{ Error = @{
            ErrorType = $_.Exception.GetType().Name
            ErrorCode = $code
            Category  = "$($_.CategoryInfo.Category)"
            ErrorId   = "$($_.FullyQualifiedErrorId)"
            Message   = $_.Exception.Message
        } }
    }
}

try {
    $json = [System.Text.Encoding]::UTF8.GetString([System.Convert]::FromBase64String($env:JSONDATA))
    $cred = New-Object System.Management.Automation.PSCredential($env:UNAME, (ConvertTo-SecureString $env:PWD -AsPlainText -Force))
    $session = @{
        ComputerName   = $DeviceName
        Credential     = $cred
        Authentication = $env:AUTH
        Port           = [int]$env:PORT
    }
    if ($env:PROTOCOL -eq 'HTTPS') {
        $session['UseSSL'] = $true
    }
    $result = Invoke-Command @session -ScriptBlock $remoteBlock -ArgumentList $json
} catch {
    Write-ErrorLines @{
        ErrorType = $_.Exception.GetType().Name
        ErrorCode = $_.Exception.ErrorCode
        Category  = "$($_.CategoryInfo.Category)"
        ErrorId   = "$($_.FullyQualifiedErrorId)"
        Message   = $_.Exception.Message
    }
    exit 1
}
if ($result.Error) {
    Write-ErrorLines $result.Error
    exit 1
}
Write-Output 'Data:'
Write-Output $result.Data
exit 0
