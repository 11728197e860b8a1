package com.cymelia.circolato.qualita;

/*package-private*/ class StatisticsSinkClosure
{
}
