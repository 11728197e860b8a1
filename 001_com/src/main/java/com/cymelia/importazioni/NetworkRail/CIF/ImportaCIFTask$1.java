package com.cymelia.importazioni.NetworkRail.CIF;
