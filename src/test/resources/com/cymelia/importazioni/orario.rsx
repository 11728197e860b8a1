<?xml version="1.0" encoding="UTF-8"?>
<railsys>
  <timetable>
    <train number="R1" name="4701" class="Regionale" typeNumber="ETR">
      <header><service opday="Giornaliero"/></header>
      <timetableentries>
        <entry stationID="Alfa" departure="10:00:00" type="stop"/>
        <entry stationID="Beta" arrival="10:10:00" departure="10:12:00" type="stop"/>
        <entry stationID="Gamma" arrival="10:20:00" type="stop"/>
      </timetableentries>
    </train>
    <train number="R2" name="4702" class="Regionale" typeNumber="ETR">
      <header><service opday="Giornaliero"/></header>
      <timetableentries>
        <entry stationID="Alfa" departure="11:00:00" type="stop"/>
        <entry stationID="Beta" arrival="11:08:00" departure="11:08:00" type="pass"/>
        <entry stationID="Gamma" arrival="11:15:00" type="stop"/>
      </timetableentries>
    </train>
    <train number="R3" name="4703" class="Regionale" typeNumber="ETR">
      <timetableentries>
        <entry stationID="Gamma" departure="12:00:00" type="stop"/>
        <entry stationID="Alfa" arrival="12:20:00" type="stop"/>
      </timetableentries>
    </train>
  </timetable>
</railsys>
